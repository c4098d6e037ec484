/*
 * Camera view listener that turns each grayscale frame into an inverted, dilated mask of dark
 * pixels, outlines that mask's contours and copies the result into the output image. On start it
 * computes a scale to a 360-pixel-wide processing size, allocates buffers, and keeps the first
 * contour found in a bundled shape image as findMat. The per-frame path works at full input
 * resolution, and stop releases the buffers allocated at start.
 */
package com.solrinix.detect.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solrinix.R;
import com.solrinix.detect.CameraViewMultiplexer;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BaseTargetDetector implements CameraViewMultiplexer.CameraViewListener {

    // Fields
    private static final String TAG = "iTarget";
    /**
     * Processing width; a 1280x720 camera gives a scale of 0.28125 and a processing size of
     * 360x202.5.
     */
    private static final double TARGET_WIDTH = 360.0;

    private final Context context;

    private double scale;
    private Size inputSize;
    private Size processingSize;

    private Mat scaledInput;
    private Mat scaledInput2;
    private Mat cropped;
    private Mat circles;

    private Mat working;

    private Mat findMat;

    private int foundY = -1;
    private int foundY2 = -1;
    private int foundMax = -1;

    private int foundCenterX = -1;
    private int foundCenterY = -1;

    public BaseTargetDetector(Context context) {
        this.context = context;
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // TARGET_WIDTH is a double, so this is floating-point division, not integer division.
        this.scale = TARGET_WIDTH / width;

        this.inputSize = new Size(width, height);
        this.processingSize = new Size(TARGET_WIDTH, height * this.scale);

        Log.i(TAG, "Camera started, inputSize=" + this.inputSize + " processingSize=" + this.processingSize);

        this.scaledInput = new Mat(this.processingSize, CvType.CV_8U);

        this.working = new Mat(this.inputSize, CvType.CV_8U);

        this.circles = new Mat();

        // Utils.bitmapToMat produces a four-channel RGBA Mat from the decoded bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.raw.shape);
        Mat m = new Mat();
        Utils.bitmapToMat(bmp, m);
        // Writes a single-channel 8-bit mask back into m, which is the kind of image findContours
        // accepts.
        Core.inRange(m, new Scalar(0, 0, 0), new Scalar(255, 255, 255, 255), m);

        Mat hierarchy = new Mat();
        List<MatOfPoint> pointMats = new ArrayList<>();

        Imgproc.findContours(
            m,
            pointMats,
            hierarchy,
            Imgproc.RETR_LIST,
            Imgproc.CHAIN_APPROX_SIMPLE);

        m.release();
        // get(0) throws if the shape image yields no contour, so the bundled image must contain at
        // least one.
        this.findMat = pointMats.get(0);
    }

    @Override
    public void onCameraViewStopped() {
        // Releases the buffers made in onCameraViewStarted; cropped is checked because it is only
        // set elsewhere.
        this.circles.release();
        this.scaledInput.release();
        this.working.release();
        if (this.cropped != null) {
            this.cropped.release();
        }
    }

    @Override
    public void onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame, Mat outputImage) {
        // invert is the same Mat as this frame's gray image, so the steps below overwrite the
        // camera data in place.
        Mat input = inputFrame.gray();

        // Keep dark pixels, grow them, then invert
        Mat invert = input;
        Scalar min = new Scalar(0);
        Scalar max = new Scalar(150);
        // Pixels from 0 to 150 become 255 and all brighter pixels become 0.
        Core.inRange(input, min, max, invert);

        // Each dilation with the default 3x3 kernel grows the set regions by one pixel, about four
        // pixels in total.
        Imgproc.dilate(invert, invert, new Mat());
        Imgproc.dilate(invert, invert, new Mat());
        Imgproc.dilate(invert, invert, new Mat());
        Imgproc.dilate(invert, invert, new Mat());

        // After inversion the grown dark areas are 0 and the light areas are 255, so the contours
        // trace the light regions.
        Core.bitwise_not(invert, invert);


        Mat hierarchy = new Mat();
        List<MatOfPoint> pointMats = new ArrayList<>();

        Imgproc.findContours(
            invert,
            pointMats,
            hierarchy,
            Imgproc.RETR_LIST,
            Imgproc.CHAIN_APPROX_SIMPLE);

        // Index -1 draws every contour; on a single-channel image only the first scalar component,
        // 255, is used, so the outlines appear white.
        Imgproc.drawContours(invert, pointMats, -1, new Scalar(255, 0, 255));
        hierarchy.release();
        // Contours and hierarchy hold native memory and are released on every frame.
        for (MatOfPoint contour : pointMats) contour.release();

        invert.copyTo(outputImage);
        invert.release();
    }
}
