/*
 * Stand-in for OpenCV's camera view on the Camera2 API (see CameraBridgeViewBase and README).
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCamera2View extends CameraBridgeViewBase {
    public JavaCamera2View(Context context, int cameraId) {
        super(context, cameraId);
    }

    public JavaCamera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
