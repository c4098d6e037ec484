/*
 * Runs the target game with a base target detector added to the camera frame listeners and with
 * shot positions left unadjusted by the ballistic offset.
 */
package com.solrinix.activity;

import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.core.BaseTargetDetector;

public class TargetDebugActivity extends TargetActivity {
	@Override
	protected boolean adjustForBallisticOffset() {
		return false;
	}
	
	@Override
	protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer) {
		CameraViewMultiplexer.CameraViewListener targetDetector = new BaseTargetDetector(this);
		cameraViewMultiplexer.add(targetDetector);
	}
}
