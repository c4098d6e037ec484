/*
 * Finds one dot position per camera frame and reports it, or null when nothing is found, to a
 * registered ShotDetector. Each frame is passed through a DotDetectionSequence built from the
 * calibration settings. When any pixel of its mask is set, all contour points are averaged and
 * divided by the processing scale to map them back to full-frame coordinates.
 * getCameraViewListener returns a fresh listener each time, with its own sequence and buffers, and
 * onCameraViewStarted must run before frames so that the scale is set.
 */
package com.solrinix.detect.core;

import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.DotDetector;
import com.solrinix.detect.ShotDetector;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.process.sequences.DotDetectionSequence;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BaseDotDetector implements DotDetector {

    // Fields


    private static final String TAG = "iTarget::BaseDot";


    /**
     * Shared with every DotDetectionSequence the listeners create.
     */
    private final CalibrationSettings settings;

    public BaseDotDetector(CalibrationSettings settings) {
        this.settings = settings;
    }

    // Shot Detector Listener


    private ShotDetector listener;

    /**
     * The listener may be null or replaced at any time; each callback checks it and skips the
     * notification when it is null.
     */
    @Override
    public void setShotDetector(ShotDetector value) {
        this.listener = value;
    }


    // Camera View Listener


    @Override
    public CameraViewMultiplexer.CameraViewListener getCameraViewListener() {
        // A new anonymous listener per call, so two camera views never share sequence state or
        // native buffers.
        return new CameraViewMultiplexer.CameraViewListener() {

            // Sequence
            private DotDetectionSequence dotDetection = new DotDetectionSequence(settings);

            // Fields

            private double processingScale;
            private Size size;
            private Size outputSize;
            private Mat output;
            // Reused on every frame to avoid allocating native Mats per frame.
            private MatOfDouble meanMat = new MatOfDouble();
            private MatOfDouble stdMat = new MatOfDouble();
            private Mat hierarchy = new Mat();
            private List<MatOfPoint> pointMats = new ArrayList<>();

            @Override
            public void onCameraViewStarted(int width, int height) {
                // The sequence must be initialized with the full frame size before its scale and
                // scaled size are read below.
                dotDetection.getSequence().initialize(width, height);
                this.processingScale = dotDetection.getScale().getScale();
                this.size = dotDetection.getScale().getScaledSize();
                this.output = Mat.zeros(this.size, CvType.CV_8U);
                // Full camera size, which is what the ShotDetector receives, not the scaled
                // processing size.
                this.outputSize = new Size(width, height);

                if (BaseDotDetector.this.listener != null) {
                    BaseDotDetector.this.listener.onStart(BaseDotDetector.this, this.outputSize);
                }
            }

            @Override
            public void onCameraViewStopped() {
                this.output.release();

                if (BaseDotDetector.this.listener != null) {
                    BaseDotDetector.this.listener.onStopped();
                }

                // The sequence is released only after the listener has been told the view stopped.
                dotDetection.getSequence().release();
            }

            @Override
            public void onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame, Mat outputImage) {
                Point dotPosition = null;

                Mat input = inputFrame.rgba();
                Mat redOnly = dotDetection.getSequence().execute(input);

                // Pixel values are never negative, so the mean is above zero exactly when at least
                // one mask pixel is set; this skips the contour search on empty frames.
                Core.meanStdDev(redOnly, this.meanMat, this.stdMat);

                double[]means = this.meanMat.get(0, 0);

                // If any pixel survived the detection sequence, find the contours
                if (means[0] > 0) {
                    // Emptied before each search so only this frame's contours are averaged.
                    this.pointMats.clear();

                    // RETR_LIST returns every contour flat, and CHAIN_APPROX_SIMPLE keeps only
                    // segment end points; a rectangle stored as corners (10,10), (20,10), (20,20),
                    // (10,20) averages to (15,15), and separate blobs merge into one mean.
                    Imgproc.findContours(
                        redOnly,
                        this.pointMats,
                        this.hierarchy,
                        Imgproc.RETR_LIST,
                        Imgproc.CHAIN_APPROX_SIMPLE);

                    // Each contour has at least one point, so count is never zero in the divisions
                    // below.
                    if (this.pointMats.size() >= 1  ) {
                        double avgX = 0;
                        double avgY = 0;

                        double count = 0;
                        for (MatOfPoint m : this.pointMats) {
                            List<Point> points = m.toList();

                            for (Point p : points) {
                                avgX += p.x;
                                avgY += p.y;
                                ++count;
                            }
                        }

                        avgX = avgX / count;
                        avgY = avgY / count;

                        // Maps the scaled position back to the camera frame; with a scale of 0.5,
                        // a scaled (40, 30) becomes (80, 60).
                        avgX = avgX / processingScale;
                        avgY = avgY / processingScale;
                        dotPosition = new Point(avgX, avgY);
                    }
                }

                // Called on every frame, passing the camera RGBA frame and either the dot position
                // or null.
                if (BaseDotDetector.this.listener != null) {
                    BaseDotDetector.this.listener.onFrame(input, dotPosition);
                }
            }
        };
    }
}
