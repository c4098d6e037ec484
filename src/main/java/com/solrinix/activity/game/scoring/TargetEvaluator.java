/*
 * Contract for scoring a point against a detected target as an int, with dispose for releasing
 * resources.
 */
package com.solrinix.activity.game.scoring;

import com.solrinix.detect.target.Target;

import org.opencv.core.Point;

public interface TargetEvaluator {

    int evaluate( final Target target, final Point point );

    void dispose();

}
