package com.solrinix.activity.game.bullseye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinix.R;
import com.solrinix.detect.calibration.CalibrationSettings;

public class BullseyePlayingView extends RelativeLayout
{
	private CalibrationSettings settings;
	private TextView shotCount, totalScore;

	public BullseyePlayingView(Context context)
	{
		super(context);
		init();
	}

	public BullseyePlayingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BullseyePlayingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected int getViewId()
	{
		return R.layout.view_bullseye_playing;
	}

	private void init()
	{
		settings = CalibrationSettings.load(getContext());
		// getViewId is called from the constructor, so an override runs before its subclass's
		// fields are initialised.
		inflate(getContext(), getViewId(), this);
		totalScore = findViewById(R.id.total_score);
		shotCount = findViewById(R.id.total_shots);
		initializeStopButton();
		initializeEndButton();
	}

	private void initializeStopButton()
	{
		View stopButton = findViewById(R.id.stopButton);
		// The button is optional. A layout without stopButton simply gets no handler.
		if (stopButton != null)
			stopButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The stop button reports through onCompleteButtonPressed, and clicks before
					// setListener are dropped.
					if (listener != null)
						listener.onCompleteButtonPressed();
				}
			});
	}

	private void initializeEndButton()
	{
		View endButton = findViewById(R.id.endButton);
		if (endButton != null)
			endButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The end button reports through onQuitButtonPressed.
					if (listener != null)
						listener.onQuitButtonPressed();
				}
			});
	}

	/**
	 * Set the number of shots registered so far.
	 * 
	 * @param shotCount
	 *            {@link Integer} the number of shots registered so far.
	 */
	public void setShotCount(int shotCount)
	{
		// The text view may be missing from the layout. The update is then ignored.
		if (this.shotCount != null)
			this.shotCount.setText(String.valueOf(shotCount));
	}

	/**
	 * Set the user's score so far.
	 * 
	 * @param score
	 *            {@link Integer} the user's score so far.
	 */
	public void setScore(int score)
	{
		// The score view is optional too, and updates without it are ignored.
		if (totalScore != null)
			totalScore.setText(String.valueOf(score));
	}

	/**
	 * Only one listener is kept, and setListener replaces any earlier one.
	 */
	private PlayingViewListener listener;

	/**
	 * Set a listener for changes in the playing display.
	 * 
	 * @param listener
	 *            Listener.
	 */
	public void setListener(PlayingViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Notify listeners about changes.
	 */
	public interface PlayingViewListener
	{
		/**
		 * Called when the stop button is pressed.
		 */
		public void onCompleteButtonPressed();

		/**
		 * Called when the end button is pressed.
		 */
		public void onQuitButtonPressed();
	}
}
