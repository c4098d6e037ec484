/*
 * Static helpers that forward log messages, keys and non-fatal exceptions to Crashlytics;
 * initialize routes CVLog output through them by replacing the static CVLog.listener.
 */
package com.solrinix.log;

import com.crashlytics.android.Crashlytics;

import org.opencv.log.CVLog;

public class CrashUtils
{
  public static void log(String message, Object... args)
  {
    // message is a String.format pattern, so a literal percent sign in it must be escaped or
    // format throws.
    Crashlytics.log(String.format(message, args));
  }

  public static void set(String key, String value)
  {
    Crashlytics.setString(key, value);
  }

  public static void nonFatal(Exception e)
  {
    Crashlytics.logException(e);
  }

  public static void initialize()
  {
    CVLog.listener = new CVLog.CVLogListener()
    {
      @Override
      public void log(String message, Object... args)
      {
        CrashUtils.log(message, args);
      }

      @Override
      public void log(Exception e)
      {
        CrashUtils.nonFatal(e);
      }
    };
  }
}
