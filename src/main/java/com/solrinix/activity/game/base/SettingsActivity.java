/*
 * Base screen for tuning shot detection: it loads the stored calibration settings, builds a dot
 * detection sequence from them, and draws the sequence's processed result instead of the raw
 * camera image. A seek bar and a check box edit sensitivity and the flash-score flag on that same
 * settings object.
 */
package com.solrinix.activity.game.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.solrinix.R;
import com.solrinix.activity.TargetActivity;
import com.solrinix.activity.game.scoring.BallisticOffsetActivity;
import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.process.sequences.DotDetectionSequence;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public abstract class SettingsActivity extends TargetActivity
{
	protected static final String TAG = "iTarget::Settings";
	protected CalibrationSettings settings;
	private DotDetectionSequence detection;

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		Log.i(TAG, "SettingsActivity#onCreate");
		// Settings are loaded before the detection sequence and the controls are built, since all
		// three read them.
		settings = CalibrationSettings.load(this);
		detection = new DotDetectionSequence(settings);
		initializeSeeker();
		initializeButtons();
	}

	@Override
	protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer)
	{
		cameraViewMultiplexer.add(new CameraViewMultiplexer.CameraViewListener()
		{
			@Override
			public void onCameraViewStarted(int width, int height)
			{
				// Sizes the sequence's working state to the camera frame, and release on stop is
				// its counterpart.
				detection.getSequence().initialize(width, height);
			}

			@Override
			public void onCameraViewStopped()
			{
				detection.getSequence().release();
			}

			@Override
			public void onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame, Mat output)
			{
				Mat input = inputFrame.rgba();
				Mat working = detection.getSequence().execute(input);
				// Scales the sequence result back to the camera frame's size, so the output matrix
				// matches the input whatever size the sequence returns.
				Imgproc.resize(working, output, input.size());
			}
		});
	}

	private void initializeSeeker()
	{
		SeekBar seeker = findViewById(R.id.sensitivity);
		// Progress is set before the listener is attached, so restoring the stored value does not
		// call setSensitivity.
		seeker.setProgress(settings.getSensitivity());

		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				settings.setSensitivity(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}

	private void initializeButtons()
	{
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.hyperlink).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.shooting-app.example")));
			}
		});

		((CheckBox) findViewById(R.id.giantScoreCheck)).setChecked(settings.shouldFlashScore());
		Log.i(TAG, "Settings shouldFlashScore=" + settings.shouldFlashScore() + " hash=" + settings.hashCode());
		findViewById(R.id.giantScoreCheck).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The click arrives after the box has toggled, so isChecked gives the new state,
				// which is written to settings and then saved.
				boolean checked = ((CheckBox) v).isChecked();
				Log.i(TAG, "Settings setShouldFlashScreen, hashCode=" + settings.hashCode() + " checked=" + checked);
				settings.setFlashScore(checked);
				CalibrationSettings.save(SettingsActivity.this, settings);
			}
		});
		findViewById(R.id.ballisticOffset).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(SettingsActivity.this, BallisticOffsetActivity.class));
			}
		});
	}

	@Override
	protected void onCameraInitialized()
	{
		super.onCameraInitialized();
		// Runs after the base setup, so the preview flag set here is the last one applied.
		getCameraView().showPreview(false);
	}
	
	@Override
	protected boolean adjustForBallisticOffset()
	{
		// Answers false here, while the bullseye game activity answers true.
		return false;
	}
}
