package com.solrinix.detect.process;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Dilate extends ImageProcessor
{
  /**
   * This processor owns the kernel and releases it in onRelease, including a kernel passed to the
   * constructor.
   */
  private Mat kernel;

  /**
   * Create a Dilate processor with a given kernel
   * @param kernel A Mat containing the kernel, or null to use an empty default kernel.
   */
  public Dilate(Mat kernel)
  {
    this.kernel = kernel;
  }

  /**
   * Create a Dilate processor with null as the kernel.
   */
  public Dilate()
  {
    this(null);
  }

  @Override
  protected Mat createWorking(Mat frame)
  {
    return new Mat(frame.size(), frame.type());
  }

  @Override
  protected void onInitialize(int width, int height)
  {

  }

  @Override
  protected void onRelease()
  {
    if (kernel != null)
    {
      kernel.release();
    }
  }

  @Override
  protected void onExecute(Mat frame, Mat working)
  {
    if (kernel == null)
    {
      // With an empty Mat as kernel, OpenCV uses its default 3x3 rectangular element.
      kernel = new Mat();
    }
    Imgproc.dilate(frame, working, kernel);
  }
}
