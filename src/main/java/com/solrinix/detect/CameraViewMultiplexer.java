/*
 * Sends OpenCV camera callbacks on to several listeners. Each frame is copied into one shared
 * output Mat, which every listener receives in the order added. The listeners may draw on it, and
 * it is then returned to the camera view for display. The Mat is created at start and released at
 * stop. The frame rate is logged about every FRAME_COUNT_INTERVAL milliseconds.
 */
package com.solrinix.detect;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Allows multiple {@link CameraViewListener}
 * to be attached to a {@link org.opencv.android.CameraBridgeViewBase}
 */
public final class CameraViewMultiplexer implements CameraBridgeViewBase.CvCameraViewListener2 {

    private static final String TAG = "iTarget::CamMul";

    /**
     * Length in milliseconds of each frame-rate measuring window.
     */
    private final int FRAME_COUNT_INTERVAL = 5000;

    private final List<CameraViewListener> listeners = new ArrayList<CameraViewListener>();
    /**
     * Reused for every frame, so listeners must not keep it beyond their callback.
     */
    private Mat output;

    /**
     * Zero means no window is open; the next frame starts one.
     */
    private long nextInterval;
    private int frameCount;

    public void add( final CameraViewListener listener ) {
        listeners.add(listener);
    }

    public void remove( final CameraViewListener listener ) {
        listeners.remove(listener);
    }

    @Override
    public void onCameraViewStarted( int width, int height ) {
        Log.i(TAG, "onCameraViewStarted width=" + width + " height=" + height);
        for (final CameraViewListener listener : listeners) {
            listener.onCameraViewStarted(width, height);
        }
        // Created after the listeners are notified; copyTo below replaces it with the frame's own
        // size and type when they differ.
        output = new Mat(width, height, CvType.CV_8U);
    }

    @Override
    public void onCameraViewStopped() {
        for (final CameraViewListener listener : listeners) {
            listener.onCameraViewStopped();
        }
        output.release();
    }

    @Override
    public Mat onCameraFrame( final CameraBridgeViewBase.CvCameraViewFrame inputFrame ) {
        final long t1 = System.currentTimeMillis();
        if (nextInterval == 0) {
            nextInterval = t1 + FRAME_COUNT_INTERVAL;
        }
        try {
            // Copying keeps listeners' drawings off the camera's own frame buffer.
            inputFrame.rgb().copyTo(output);

            for (final CameraViewListener listener : listeners) {
                listener.onCameraFrame(inputFrame, output);
            }

            return output;
        } finally {
            final long t2 = System.currentTimeMillis();
            if (t2 > nextInterval) {
                // Frames divided by window seconds. For example, 150 frames in a 5000 ms window
                // gives 150 / 5.0 = 30.00.
                final float fps = frameCount / ((float) FRAME_COUNT_INTERVAL / 1000);
                Log.i(TAG, String.format("framesPerSecond=%.2f", fps));
                frameCount = 0;
                nextInterval = 0;
            }
            // Counted after any reset, so the frame that closes a window is the first counted in
            // the next one.
            frameCount++;
        }
    }

    public interface CameraViewListener {

        void onCameraViewStarted( int width, int height );

        void onCameraViewStopped();

        void onCameraFrame( final CameraBridgeViewBase.CvCameraViewFrame inputFrame, final Mat rgba );

    }

}
