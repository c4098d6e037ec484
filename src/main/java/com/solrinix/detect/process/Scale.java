/*
 * Shrinks frames so their width is at most targetWidth while keeping the aspect ratio. initialize
 * must run before the first execute, because createWorking and onExecute both use the size
 * computed there.
 */
package com.solrinix.detect.process;

import android.util.Log;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Scale extends ImageProcessor
{
  private static final String TAG = "iTarget::Scale";

  private final int targetWidth;

  private double scale;
  private Size scaledSize;

  public Scale(int targetWidth)
  {
    this.targetWidth = targetWidth;
  }

  @Override
  protected Mat createWorking(Mat frame)
  {
    return new Mat(scaledSize, frame.type());
  }

  @Override
  protected void onInitialize(int width, int height)
  {
    Log.i(TAG, "onInitialize "+width+" "+height);
    // Math.min caps the factor at 1, so frames are never enlarged. For example, 1280x720 with a
    // target of 360 gives 0.28125 and a 360x203 output, since 720*0.28125=202.5 rounds up.
    scale = Math.min(1, targetWidth / (double) width);
    scaledSize = new Size(Math.round(width * scale), Math.round(height * scale));
    Log.i(TAG, "onInitialize scaledSize="+scaledSize);
  }

  @Override
  protected void onRelease()
  {

  }

  @Override
  protected void onExecute(Mat frame, Mat working)
  {
    Imgproc.resize(frame, working, scaledSize);
  }

  public double getScale()
  {
    return scale;
  }

  public Size getScaledSize()
  {
    return scaledSize;
  }
}
