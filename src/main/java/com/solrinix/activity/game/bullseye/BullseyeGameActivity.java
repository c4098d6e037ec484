/*
 * A score game whose only addition is answering true to adjustForBallisticOffset.
 */
package com.solrinix.activity.game.bullseye;

import com.solrinix.activity.ScoreGameActivity;

public class BullseyeGameActivity extends ScoreGameActivity
{
	private static final String TAG = "iTarget::Bullseye";

	@Override
	protected boolean adjustForBallisticOffset()
	{
		return true;
	}
}
