/*
 * Contract for a dot detector: it exposes a camera listener for the multiplexer and accepts the
 * ShotDetector it works with.
 */
package com.solrinix.detect;

public interface DotDetector {

    void setShotDetector( ShotDetector shotDetector );

    CameraViewMultiplexer.CameraViewListener getCameraViewListener();

}
