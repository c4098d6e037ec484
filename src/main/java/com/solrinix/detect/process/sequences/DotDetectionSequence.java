/*
 * Builds the fixed dot-detection pipeline. Each frame is shrunk to at most 360 pixels wide,
 * converted to HSV, thresholded into a mask of pixels at or above the calibration minimums, and
 * then dilated. The Scale step is also kept in a field so callers can read its factor and scaled
 * size.
 */
package com.solrinix.detect.process.sequences;

import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.process.Dilate;
import com.solrinix.detect.process.ImageProcessor;
import com.solrinix.detect.process.ProcessingSequence;
import com.solrinix.detect.process.RGB2HSV;
import com.solrinix.detect.process.RedRange;
import com.solrinix.detect.process.Scale;

public class DotDetectionSequence
{
  private static final int TARGET_WIDTH = 360;

  private final Scale scale;
  private final CalibrationSettings settings;

  private final ProcessingSequence sequence;

  public DotDetectionSequence(CalibrationSettings settings)
  {
    this.settings = settings;
    this.scale = new Scale(TARGET_WIDTH);
    ImageProcessor convertToHSV = new RGB2HSV();
    ImageProcessor filterToRedValues = new RedRange(settings);
    ImageProcessor dilate = new Dilate();

    // RedRange needs HSV input, so it must follow the conversion. Scaling first keeps every later
    // step on the small frame, and the dilated mask, last in the list, is the sequence's default
    // output.
    this.sequence = new ProcessingSequence(this.scale,
                                           convertToHSV,
                                           filterToRedValues,
                                           dilate);
  }

  public ProcessingSequence getSequence()
  {
    return sequence;
  }

  public Scale getScale()
  {
    return scale;
  }
}
