/*
 * Stand-in for OpenCV's camera view on the legacy camera API (see CameraBridgeViewBase and README).
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.log.CVLog;

public class JavaCameraView extends CameraBridgeViewBase {
    public JavaCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void focus() {
        CVLog.log("Camera focus requested");
    }
}
