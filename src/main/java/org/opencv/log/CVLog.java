/*
 * Sends formatted messages and exceptions to an optional static listener, and also writes the
 * formatted messages to the Android info log.
 */
package org.opencv.log;

import android.util.Log;

public class CVLog {
    public interface CVLogListener {
        void log(String format, Object ...parameters);
        void log(Exception e);
    }

    public static CVLogListener listener;

    public static void log(String format, Object ...parameters) {
        if(listener != null)
            listener.log(format, parameters);
        // Runs even when no listener is set.
        Log.i("OpenCV", String.format(format, parameters));
    }

    /**
     * Exceptions go only to the listener; with none set, they are dropped.
     */
    public static void log(Exception e) {
        if(listener != null)
            listener.log(e);
    }
}
