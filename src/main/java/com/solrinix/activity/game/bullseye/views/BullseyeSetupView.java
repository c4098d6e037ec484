package com.solrinix.activity.game.bullseye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.solrinix.R;
import com.solrinix.detect.calibration.CalibrationSettings;

/**
 * Prepare the device to measure.
 * <pre>
 * This consists of several parts:
 * * Seek bar - User can choose the camera zoom
 * * Play button - Notifies the listener that play was pressed
 * * Distance and settings buttons - Notify the listener when pressed
 * </pre>
 */
public class BullseyeSetupView extends RelativeLayout
{
	public BullseyeSetupView(Context context)
	{
		super(context);
		init();
	}

	public BullseyeSetupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BullseyeSetupView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		settings = CalibrationSettings.load(getContext());
		// Settings are loaded before inflating, because initializeZoom reads them.
		inflate(getContext(), R.layout.view_bullseye_setup, this);
		initializePlayButton();
		initializeZoom();
		initializeDistanceButton();
		initializeSettingsButton();
	}

	private void initializeSettingsButton()
	{
		View settingsButton = findViewById(R.id.settingsButton);
		if (settingsButton != null)
			settingsButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
						listener.onSettingsButtonPressed();
				}
			});

	}

	private void initializeDistanceButton()
	{
		View distanceButton = findViewById(R.id.distanceButton);
		if (distanceButton != null)
			distanceButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
						listener.onDistanceButtonPressed();
				}
			});
	}

	private void initializePlayButton()
	{
		View playButton = findViewById(R.id.playButton);
		if (playButton != null)
			playButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
						listener.onPlayButtonPressed();
				}
			});
	}

	private CalibrationSettings settings;
	private float zoom;
	private SeekBar zoomBar;

	private void initializeZoom()
	{
		zoomBar = findViewById(R.id.zoomBar);
		if (zoomBar != null)
		{
			// A stored zoom above the bar's maximum is shown at the maximum. The stored value
			// stays as is until the bar moves.
			zoomBar.setProgress(Math.min(zoomBar.getMax(), settings.getZoom()));

			// Attached after the initial setProgress, so restoring the saved zoom does not write
			// it back.
			zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Each change is written to the settings and the new zoom is sent to the
					// listener at once.
					settings.setZoom(progress);
					updateZoom();
				}

				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
		}
		// Runs even without a zoom bar, so the zoom field always follows the stored setting.
		// During construction no listener is set yet, so nothing is notified.
		updateZoom();
	}

	private void updateZoom()
	{
		// A stored zoom of 150 gives 1.5. The float literal keeps the fraction; integer division
		// would give 1.
		zoom = settings.getZoom() / 100.f;
		if (listener != null)
		{
			listener.onZoomChanged(zoom);
		}
	}

	/**
	 * Only one listener is kept. setListener replaces it, and zoom changes before it is set are
	 * not reported.
	 */
	private SetupViewListener listener;

	/**
	 * Set a listener for changes in the setup display.
	 * 
	 * @param listener
	 *            Listener.
	 */
	public void setListener(SetupViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Notify listeners about changes.
	 */
	public interface SetupViewListener
	{
		/**
		 * Called when the zoom changes.
		 * 
		 * @param zoom
		 *            The zoom setting divided by 100.
		 */
		public void onZoomChanged(float zoom);

		/**
		 * Called when the play button is pressed.
		 */
		public void onPlayButtonPressed();

		/**
		 * Called when the distance button is selected.
		 */
		public void onDistanceButtonPressed();

		/**
		 * Called when the settings button is selected.
		 */
		public void onSettingsButtonPressed();
	}
}
