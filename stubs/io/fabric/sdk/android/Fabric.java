/*
 * Stand-in for the Fabric SDK that starts crash-report kits (see README): it writes to logcat that
 * crash reporting is on.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "Crash reporting on for " + context.getPackageName() + " with " + kits.length + " kit(s)");
    }
}
