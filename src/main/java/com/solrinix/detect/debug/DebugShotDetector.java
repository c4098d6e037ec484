/*
 * Reports a shot on each frame where a dot is present after a frame without one, which is the
 * rising edge of dot visibility, with no timing involved.
 */
package com.solrinix.detect.debug;

import android.util.Log;

import com.solrinix.detect.DotDetector;
import com.solrinix.detect.ShotDetector;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class DebugShotDetector extends ShotDetector
{
  private static final String TAG = "iTarget";

  /**
   * Whether the previous frame had a dot; it starts false, so a dot in the very first frame counts
   * as a shot.
   */
  private boolean found;

  @Override
  public void onStart(DotDetector detector, Size size)
  {

  }

  @Override
  public void onFrame(Mat frame, Point dot)
  {
    Log.v(TAG, "DebugShotDetector#onFrame, dot="+dot);

    if (found)
    {
      Log.v(TAG, "Saw a dot in the last frame");
      // there was a dot last iteration

      if (dot == null)
      {
        Log.v(TAG, "There is no dot this time");
        found = false;
      }
      else
      {
        Log.v(TAG, "The dot still exists");
      }
    }
    else
    {
      Log.v(TAG, "Nothing in the last frame");

      // there was no dot last iteration
      if (dot != null)
      {
        Log.v(TAG, "A new dot has appeared");
        // a new dot has appeared
        found = true;
        // The flag is set before notifying, so later frames that still show the dot stay silent
        // even when no listener is attached.
        if (listener != null) listener.onShot(frame, dot);
      }
      else
      {
        Log.v(TAG, "Nothing in this frame");
      }
    }
  }

  @Override
  public void onStopped()
  {

  }
}
