/*
 * Turns a hit point into a score from 0 to 5 by stretching a scoring bitmap over the target's
 * bounding square in screen coordinates and reading the pixel under the hit. The bitmap is decoded
 * once in the constructor and recycled in `dispose`, so `evaluate` must not be called after
 * `dispose`.
 */
package com.solrinix.activity.game.highscore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrinix.R;
import com.solrinix.activity.TargetActivity;
import com.solrinix.activity.game.scoring.TargetEvaluator;
import com.solrinix.detect.target.Target;

import org.opencv.core.Point;

public class HighscoreTargetEvaluator implements TargetEvaluator {
    public static final String TAG = "iTarget::Highscore";
    private final TargetActivity activity;
    private final Bitmap scoringBitmap;

    public HighscoreTargetEvaluator(TargetActivity activity) {
        this.activity = activity;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the pixels keep their exact stored colours and native
        // dimensions.
        options.inScaled = false;
        scoringBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.target_scoring_highscore, options);
    }

    @Override
    public void dispose() {
        scoringBitmap.recycle();
    }

    @Override
    public int evaluate(Target target, Point hit) {

        Point screenHit = activity.toScreen(hit);
        Point screenTarget = activity.toScreen(target.center);

        // The radius is truncated to a whole number of screen pixels before use.
        double radius = (int) (target.radius * activity.getCameraView()
                .getDrawScaleX());

        double targetX = screenTarget.x - radius;
        double targetY = screenTarget.y - radius;

        double relX = screenHit.x - targetX;
        double relY = screenHit.y - targetY;

        // Each ratio is 0 at the left or top edge of the square and 1 at the right or bottom edge;
        // a hit at the center gives 0.5 on both axes.
        double ratioX = relX / (radius * 2d);
        double ratioY = relY / (radius * 2d);

        int width = scoringBitmap.getWidth();
        int height = scoringBitmap.getHeight();

        // Clamping maps hits outside the square to the nearest edge pixel instead of an
        // out-of-range lookup.
        int x = (int) Math.round(Math.max(0, Math.min((width - 1), width * ratioX)));
        int y = (int) Math.round(Math
                .max(0, Math.min((height - 1), height * ratioY)));

        // Masking off alpha leaves only RGB, which must match one of the exact values below.
        int color = scoringBitmap.getPixel(x, y) & 0x00ffffff;

        int score;
        switch (color) {
            case 0xff0000:
                score = 1;
                break;
            case 0xffff00:
                score = 2;
                break;
            case 0xffff:
                score = 3;
                break;
            case 0x00ff:// Blue
                score = 4;
                break;
            case 0xff00ff:
                score = 5;
                break;
            // Any other colour, including blended edge pixels, scores 0.
            default:
                score = 0;
        }
        return score;
    }
}
