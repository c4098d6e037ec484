/*
 * Turns per-frame dot sightings into shot events by wall-clock timing. Frames with no dot are
 * ignored, and dots seen before the ramp-up window opened by onStart are dropped. After that, a
 * dot counts as a shot only when no dot was seen during the preceding cooldown period.
 */
package com.solrinix.detect.debug;

import android.util.Log;

import com.solrinix.detect.DotDetector;
import com.solrinix.detect.ShotDetector;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class BasicShotDetector extends ShotDetector
{
  private static final String TAG = "iTarget";

  private long rampUpTime;

  private long rampUpEnd;

  private long cooldownPeriod;

  private long cooldownEnd;

  public BasicShotDetector(long rampUpTime, long cooldownPeriod)
  {
    this.rampUpTime = rampUpTime;
    this.cooldownPeriod = cooldownPeriod;
  }

  @Override
  public void onFrame(Mat frame, Point dot)
  {
    if (dot != null)
    {
      long now = System.currentTimeMillis();

      Log.d(TAG, "DebugShotDetector#onFrame, dot="+dot);
      if (now < rampUpEnd)
      {
        Log.d(TAG, "We're ignoring this, ramp up not completed");
      }
      else
      {
        // Every sighting after ramp-up moves cooldownEnd forward, shot or not, so a dot that stays
        // visible fires only once. For example, with a 500 ms cooldown, dots at 1000, 1400 and
        // 2000 ms give shots at 1000 and 2000 only.
        if (now < cooldownEnd)
        {
          // this isn't allowed
          Log.d(TAG, "The dot appeared before the cooldown ended, reset");
        }
        else
        {
          // it's a shot!
          Log.i(TAG, "The dot appeared after the cooldown ended, shot!");
          if (listener != null) listener.onShot(frame, dot);
        }

        // reset
        cooldownEnd = cooldownPeriod + now;
      }
    }
  }

  @Override
  public void onStart(DotDetector detector, Size size)
  {
    // rampUpEnd stays 0 until this runs, so without onStart no sightings are dropped.
    rampUpEnd = System.currentTimeMillis() + rampUpTime;
  }

  @Override
  public void onStopped()
  {

  }
}
