/*
 * Stand-in for OpenCV's Android camera layer and the device camera behind it (see README). It is
 * written from this app's calls, not from OpenCV's source. No camera or renderer is rebuilt:
 * enableView starts a camera whose 640x480 sensor is bounded by setMaxFrameSize, and frames come
 * in through deliverFrame, which hands one RGBA frame to the listener and returns the Mat the
 * listener gave back for display. The render matrix turns the landscape frame a quarter turn
 * clockwise onto the portrait view, scales it to fit and centres it.
 */
package org.opencv.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.log.CVLog;

public abstract class CameraBridgeViewBase extends SurfaceView {
    private static final int SENSOR_WIDTH = 640;
    private static final int SENSOR_HEIGHT = 480;

    private final int cameraId;
    private CvCameraViewListener2 listener;
    private int maxWidth = SENSOR_WIDTH;
    private int maxHeight = SENSOR_HEIGHT;
    private int frameWidth;
    private int frameHeight;
    private boolean started;
    private boolean preview = true;
    private float zoom;

    public CameraBridgeViewBase(Context context, int cameraId) {
        super(context);
        this.cameraId = cameraId;
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cameraId = 0;
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void setMaxFrameSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void enableView() {
        if (started) return;
        frameWidth = Math.min(SENSOR_WIDTH, maxWidth);
        frameHeight = Math.min(SENSOR_HEIGHT, maxHeight);
        started = true;
        CVLog.log("Camera %d started, frame %dx%d, preview=%b", cameraId, frameWidth, frameHeight, preview);
        if (listener != null) listener.onCameraViewStarted(frameWidth, frameHeight);
    }

    public void disableView() {
        if (!started) return;
        started = false;
        CVLog.log("Camera %d stopped", cameraId);
        if (listener != null) listener.onCameraViewStopped();
    }

    public void showPreview(boolean preview) {
        this.preview = preview;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * A new Matrix on each call, from frame pixels to view pixels.
     */
    public Matrix getRenderMatrix() {
        Matrix m = new Matrix();
        m.setRotate(90);
        m.postTranslate(frameHeight, 0);
        float scale = getDrawScaleX();
        m.postScale(scale, scale);
        m.postTranslate((getWidth() - frameHeight * scale) / 2f, (getHeight() - frameWidth * scale) / 2f);
        return m;
    }

    public float getDrawScaleX() {
        return Math.min(getWidth() / (float) frameHeight, getHeight() / (float) frameWidth);
    }

    /**
     * The camera's input: one RGBA frame of the frame size.
     *
     * @return the Mat that the listener gave back for display
     */
    public Mat deliverFrame(Mat rgba) {
        if (!started || listener == null) throw new IllegalStateException("The camera is not started");
        Frame frame = new Frame(rgba);
        try {
            return listener.onCameraFrame(frame);
        } finally {
            frame.gray.release();
            frame.rgb.release();
        }
    }

    private static final class Frame implements CvCameraViewFrame {
        private final Mat rgba;
        private final Mat gray = new Mat();
        private final Mat rgb = new Mat();

        Frame(Mat rgba) {
            this.rgba = rgba;
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        }

        public Mat rgba() {
            return rgba;
        }

        public Mat gray() {
            return gray;
        }

        public Mat rgb() {
            return rgb;
        }
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();

        Mat rgb();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }
}
