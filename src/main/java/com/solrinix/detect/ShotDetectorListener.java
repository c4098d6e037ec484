/*
 * Callback a ShotDetector calls with the frame and dot position of a shot.
 */
package com.solrinix.detect;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public interface ShotDetectorListener {

    void onShot( final Mat frame, final Point dot );

}
