/*
 * Bullseye settings screen, drawn from the settings_bullseye layout: it loads the stored
 * calibration settings, builds a dot detection sequence from them, and replaces each camera frame
 * with that sequence's result. The sensitivity seek bar and the flash-score check box write to
 * that same settings object.
 */
package com.solrinix.activity.game.bullseye;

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

public class BullseyeSettingsActivity extends TargetActivity
{
	private static final String TAG = "iTarget::Settings";
	private CalibrationSettings settings;
	private DotDetectionSequence detection;

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		Log.i(TAG, "BullseyeSettingsActivity#onCreate");
		// Loaded before the sequence and the controls are created, because each of them reads it.
		settings = CalibrationSettings.load(this);
		detection = new DotDetectionSequence(settings);
		initializeSeeker();
		initializeButtons();
	}

	@Override
	protected int getContentView()
	{
		return R.layout.settings_bullseye;
	}

	@Override
	protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer)
	{
		cameraViewMultiplexer.add(new CameraViewMultiplexer.CameraViewListener()
		{
			@Override
			public void onCameraViewStarted(int width, int height)
			{
				// Called with the camera frame size before frames arrive, and release on stop is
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
				// The sequence result may differ in size from the frame, so it is resized into
				// output at the input's size.
				Imgproc.resize(working, output, input.size());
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
				// A CheckBox has already toggled when its click listener runs, so this reads the
				// new state, and the settings are then saved with it.
				boolean checked = ((CheckBox) v).isChecked();
				Log.i(TAG, "Settings setShouldFlashScreen, hashCode=" + settings.hashCode() + " checked=" + checked);
				settings.setFlashScore(checked);
				CalibrationSettings.save(BullseyeSettingsActivity.this, settings);
			}
		});
		findViewById(R.id.ballisticOffset).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(BullseyeSettingsActivity.this, BallisticOffsetActivity.class));
			}
		});
	}

	private void initializeSeeker()
	{
		SeekBar seeker = findViewById(R.id.sensitivity);
		// Set before the listener is attached, so the restored value is not written straight back
		// through setSensitivity.
		seeker.setProgress(settings.getSensitivity());

		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Runs for every change, whether the user dragged the bar or code set it, which
				// keeps settings in step with the bar.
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

	@Override
	protected void onCameraInitialized()
	{
		super.onCameraInitialized();
		// Applied after super, so the base camera setup runs first and this preview flag is the
		// last change.
		getCameraView().showPreview(false);
	}
	
	@Override
	protected boolean adjustForBallisticOffset()
	{
		// The settings screen answers false, while the bullseye game activity answers true.
		return false;
	}
}
