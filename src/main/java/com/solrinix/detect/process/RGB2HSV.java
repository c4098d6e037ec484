/*
 * Converts RGB frames to HSV with OpenCV, writing into a frame-sized three-channel 8-bit Mat that
 * the base class creates on the first execute and reuses afterwards.
 */
package com.solrinix.detect.process;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class RGB2HSV extends ImageProcessor
{
  @Override
  protected Mat createWorking(Mat frame)
  {
    return new Mat(frame.size(), CvType.CV_8UC3);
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
    Imgproc.cvtColor(frame, working, Imgproc.COLOR_RGB2HSV);
  }
}
