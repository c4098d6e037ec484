package com.solrinix.activity.game.bullseye.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrinix.R;

/**
 * The game has ended and this view is displayed.
 * 
 * <pre>
 * This view consists of two buttons
 * * Save - Notifies the listener that the save button was pressed.
 * * Restart - Notifies the listener that the back button was pressed.
 * </pre>
 */
public class BullseyeGameOverView extends RelativeLayout
{
	public BullseyeGameOverView(Context context)
	{
		super(context);
		init();
	}

	public BullseyeGameOverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BullseyeGameOverView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected int getLayoutId()
	{
		return R.layout.view_bullseye_gameover;
	}

	private void init()
	{
		// Inflated into this view itself, so the buttons found below already exist.
		inflate(getContext(), getLayoutId(), this);
		findViewById(R.id.saveButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click before setListener is called is dropped.
				if (listener != null)
					listener.onSaveButtonPressed();
			}
		});
		findViewById(R.id.restartButton).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The restart button reports through onBackButtonPressed.
				if (listener != null)
					listener.onBackButtonPressed();
			}
		});
	}

	/**
	 * Only one listener is kept. setListener replaces it, and passing null stops notifications.
	 */
	private GameOverViewListener listener;

	/**
	 * Set a listener for changes in the game over.
	 * 
	 * @param listener
	 *            Listener.
	 */
	public void setListener(GameOverViewListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Notify listeners about changes.
	 */
	public interface GameOverViewListener
	{
		/**
		 * Called when back button is pressed.
		 */
		public void onBackButtonPressed();

		/**
		 * Called when the save button is pressed.
		 */
		public void onSaveButtonPressed();
	}
}
