package com.solrinix.detect.process;

import com.solrinix.detect.calibration.CalibrationSettings;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

/**
 * RedRange is an ImageProcessor the produces a pixel mask where
 * the HSV representation of the frame is in the target range.
 */
public class RedRange extends ImageProcessor
{
  private final CalibrationSettings settings;
  private Scalar minimums;
  private Scalar maximums;
  private int minHue;
  private int minSat;
  private int minValue;

  /**
   * Create a RedRange processor with the given settings
   * @param settings The settings to use. This is retained. If the values held by this change during
   *                 execution, processing will take the new values into account without
   *                 reinitialization.
   */
  public RedRange(CalibrationSettings settings)
  {
    this.settings = settings;
  }

  @Override
  protected Mat createWorking(Mat frame)
  {
    return new Mat(frame.size(), CvType.CV_8U);
  }

  @Override
  protected void onInitialize(int width, int height)
  {

  }

  @Override
  protected void onRelease()
  {

  }

  @Override
  protected void onExecute(Mat frame, Mat working)
  {
    // The lower bound is rebuilt only when a calibration value changes. Edits to settings take
    // effect on the next frame without reinitializing.
    if (minimums == null || settings.getMinHue() != minHue || settings.getMinSat() != minSat || settings.getMinValue() != minValue)
    {
      minHue = settings.getMinHue();
      minSat = settings.getMinSat();
      minValue = settings.getMinValue();
      minimums = new Scalar(minHue, minSat, minValue);
    }
    if (maximums == null)
    {
      // The upper bound is the 8-bit maximum on every channel, so only the minimums filter. 8-bit
      // hue never exceeds 179.
      maximums = new Scalar(255, 255, 255);
    }

    // working becomes a single-channel mask: 255 where all three channels are at or above the
    // minimums, 0 elsewhere.
    Core.inRange(frame, minimums, maximums, working);
  }
}
