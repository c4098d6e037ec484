/*
 * Lets the user tune dot detection on live camera frames. onCreate loads the saved
 * CalibrationSettings, wires the source buttons, the sensitivity seek bar and the reset and focus
 * buttons, and builds a DotDetectionSequence around that same settings object. Each camera frame
 * runs through the sequence, and the stage picked by the source buttons is scaled back to the
 * frame size for display. The settings are written back in onPause, so changes made here persist
 * between visits.
 */
package com.solrinix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.solrinix.R;
import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.process.sequences.DotDetectionSequence;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CalibrationActivity extends TargetActivity {
    private static final String TAG = "iTarget::Calibration";

    private CalibrationSettings settings;
    private DotDetectionSequence detection;

    private JavaCameraView cameraView;

    @Override
    protected int getContentView() {
        return R.layout.calibration;
    }

    @Override
    protected boolean adjustForBallisticOffset() {
        // Returns false so this screen opts out of the ballistic offset adjustment offered by
        // TargetActivity.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "CalibrationActivity#onCreate");

        settings = CalibrationSettings.load(this);

        initializeSources();
        initializeSeekers();
        initializeButtons();

        // The click listeners above read detection and cameraView when they fire, not when they
        // are created, so assigning both after the initialize calls still works for any click
        // after onCreate.
        detection = new DotDetectionSequence(this.settings);
        cameraView = findViewById(R.id.camera_view);
    }

    @Override
    protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer) {
        cameraViewMultiplexer.add(new CameraViewMultiplexer.CameraViewListener() {
            @Override
            public void onCameraViewStarted(int frameWidth, int frameHeight) {
                // The sequence is sized to the camera frame when the view starts and released when
                // it stops, so execute is expected only between these two calls.
                detection.getSequence().initialize(frameWidth, frameHeight);
            }

            @Override
            public void onCameraViewStopped() {
                detection.getSequence().release();
            }

            @Override
            public void onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame, Mat output) {
                Mat input = inputFrame.rgba();

                Mat working = detection.getSequence().execute(input);

                // The Mat returned by execute need not match the frame size, so it is resized into
                // output at the input's size before display.
                Imgproc.resize(working, output, input.size());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "CalibrationActivity#onPause");

        // Saving in onPause covers both leaving this screen and the app going to the background.
        CalibrationSettings.save(this, this.settings);
    }

    private void initializeButtons() {
        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After reset, the seek bar is moved to the restored sensitivity so the control
                // matches settings; the seek bar's own listener then writes that same value back.
                settings.reset();
                ((SeekBar) findViewById(R.id.sensitivity)).setProgress(settings.getSensitivity());
            }
        });
        findViewById(R.id.focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.focus();
            }
        });
    }

    private void initializeSources() {
        // Each button maps to a fixed output index of the sequence, 0 through 3 in the order
        // listed here.
        setSourceButton(R.id.sourceInput, 0);
        setSourceButton(R.id.sourceHSV, 1);
        setSourceButton(R.id.sourceRange, 2);
        setSourceButton(R.id.sourceDilated, 3);
    }

    private void setSourceButton(int viewId, final int index) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detection.getSequence().setOutputIndex(index);
            }
        });
    }

    private void initializeSeekers() {
        SeekBar seekHue = findViewById(R.id.sensitivity);
        seekHue.setProgress(this.settings.getSensitivity());
        seekHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or from setProgress, goes straight
                // into the shared settings object, which onPause then persists.
                settings.setSensitivity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
