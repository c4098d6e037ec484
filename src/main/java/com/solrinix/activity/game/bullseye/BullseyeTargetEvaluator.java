package com.solrinix.activity.game.bullseye;

import android.util.Log;

import com.solrinix.activity.game.scoring.TargetEvaluator;
import com.solrinix.detect.target.Target;

import org.opencv.core.Point;

/**
 * Scores a hit by its distance from the target center, measured in target radii.
 */
public class BullseyeTargetEvaluator implements TargetEvaluator
{
	public static final String TAG = "iTarget::Bullseye";
	/**
	 * List of the maximum distances from 0 (center of bullseye) to 1 (target radius) for every bullseye band.
	 * Band at item zero is the inner 10 point dot, item one is the inner ring, etc.
	 */
	private static final double[] BAND_RADII = new double[]
	{
	0.120, 0.205, 0.305, 0.415, 0.570, 0.750, 1.000
	};

	@Override
	public int evaluate(Target target, Point hit)
	{
		Log.i(TAG, "getBand(" + hit + ")");
		double distanceFromCenter = Math
				.sqrt(Math.pow(hit.x - target.center.x, 2) + Math.pow(hit.y - target.center.y, 2)) / target.radius;
		Log.i(TAG, "distanceFromCenter=" + distanceFromCenter);
		int index = 0;
		for (double band : BAND_RADII)
		{
			// A distance exactly on a band limit counts for the inner band.
			if (distanceFromCenter <= band)
				return getBandScore(index);
			index++;
		}
		// Past 1.0 the hit is off the target. The index equals the array length and scores 0.
		return getBandScore(BAND_RADII.length);
	}

	@Override
	public void dispose()
	{
	}

	private int getBandScore(int index)
	{
		switch (index)
		{
		case 0:
			return 10;
		case 1:
			return 9;
		case 2:
			return 8;
		case 3:
			return 7;
		case 4:
			return 6;
		case 5:
			return 5;
		case 6:
			return 4;
		default:
			return 0;
		}
	}
}
