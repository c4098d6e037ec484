/*
 * Scores a quick-draw hit by where it falls on a colour-coded scoring image. The hit and the
 * target centre are converted to screen space, and the hit's position within the target's bounding
 * square is mapped to a pixel of the image. That pixel's RGB colour is looked up in COLOR_SCORES
 * to give a score from 0 to 10. The image is decoded once in the constructor and cannot be read
 * after dispose recycles it.
 */
package com.solrinix.activity.game.quickdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrinix.R;
import com.solrinix.activity.TargetActivity;
import com.solrinix.activity.game.scoring.TargetEvaluator;
import com.solrinix.detect.target.Target;

import org.opencv.core.Point;

public class QuickdrawTargetEvaluator implements TargetEvaluator {

    public static final String TAG = "iTarget::Bullseye";
    private final TargetActivity activity;
    private final Bitmap scoringBitmap;

    public QuickdrawTargetEvaluator(TargetActivity activity) {
        this.activity = activity;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Turns off density scaling, so the decoded pixels keep the image's exact colours for
        // matching.
        opts.inScaled = false;
        scoringBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.target_scoring_quickdraw, opts);
    }

    @Override
    public void dispose() {
        scoringBitmap.recycle();
    }

    @Override
    public int evaluate(Target target, Point imageHit) {
        Point hit = activity.toScreen(imageHit);
        Point center = activity.toScreen(target.center);

        // Half the side of the square in screen pixels; the int cast truncates, so a scaled radius
        // of 99.7 gives 99.
        double w = (int) (target.radius * activity.getCameraView().getDrawScaleX());
        // Transform into positional fraction of width/height:
        double hfrac = hit.x - (center.x - w);
        double vfrac = hit.y - (center.y - w);
        // Example: centre (500, 500), w 100 and hit (550, 450) give fractions 0.75 and 0.25.
        hfrac = hfrac / (2 * w);
        vfrac = vfrac / (2 * w);

        int imgw = scoringBitmap.getWidth();
        int imgh = scoringBitmap.getHeight();

        // Clamped to the image, so a hit outside the square reads an edge pixel; on a 200 × 200
        // image the example above reads pixel (150, 50).
        int x = (int) Math.round(Math.max(0, Math.min(imgw - 1, hfrac * imgw)));
        int y = (int) Math.round(Math.max(0, Math.min(imgh - 1, vfrac * imgh)));

        // Alpha is masked off, so only RGB is compared.
        int color = scoringBitmap.getPixel(x, y) & 0xFFFFFF;

        // The first match wins, so white always scores 0, and colours not in the table also score
        // 0.
        for (int i = 0, n = COLOR_SCORES.length; i< n; ++i) {
            if (color == COLOR_SCORES[i]) return i;
        }
        return 0;
    }

    private static final int[] COLOR_SCORES = {
        0xFFFFFF, // 0
        0xFFFFFF, // 1
        0xFFFFFF, // 2
        0xFFFFFF, // 3
        0xFFFFFF, // 4
        0x00FA99, // 5
        0x9FFA00, // 6
        0xFACE00, // 7
        0xFA0000, // 8
        0xE000FA, // 9
        0x1200FA, // 10
    };
}
