/*
 * Stand-in for the Crashlytics crash-report kit (see README): the service can't be reached here,
 * so what the app reports is written to logcat under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "Non-fatal exception", e);
    }
}
