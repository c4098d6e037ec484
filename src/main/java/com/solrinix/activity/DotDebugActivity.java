/*
 * Runs a BaseDotDetector built from the saved calibration settings as a camera listener, with no
 * shot detector attached and no ballistic offset adjustment, so dot detection can be inspected on
 * its own.
 */
package com.solrinix.activity;

import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.DotDetector;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.core.BaseDotDetector;

public class DotDebugActivity extends TargetActivity {
    @Override
    protected boolean adjustForBallisticOffset() {
        return false;
    }

    @Override
    protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer) {
        DotDetector dotDetector = new BaseDotDetector(CalibrationSettings.load(this));
        cameraViewMultiplexer.add(dotDetector.getCameraViewListener());
    }
}
