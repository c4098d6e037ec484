/*
 * Tests for the three evaluators that turn a hit point into a score, and for the overlay that
 * places and sizes the target. Bullseye scores a hit by its distance from the centre, against
 * bands scaled to the target radius. The quickdraw and highscore evaluators read a score from a
 * map built for a started game, reached through onMap. The overlay turns drag and pinch values
 * into a frame-space centre and radius and writes them to the game's settings, which the game
 * saves when it pauses.
 */
package com.solrinix.activity.game;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.bullseye.BullseyeTargetEvaluator;
import com.solrinix.activity.game.highscore.HighscoreTargetEvaluator;
import com.solrinix.activity.game.quickdraw.QuickdrawTargetEvaluator;
import com.solrinix.detect.target.Target;

import org.junit.Test;
import org.opencv.core.Point;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ScoringTest extends AppCase {

    @Test
    public void bullseyeScoresBandsInTargetRadiiWithEdgesInside() {
        BullseyeTargetEvaluator bullseye = new BullseyeTargetEvaluator();
        Target target = new Target(new Point(100, 100), 50);
        // Each pair is a distance straight below the centre and its expected score. A distance of
        // 6 gives 10 but 6.01 gives 9, so a band's outer edge counts as inside it. A distance of
        // 50 still scores 4, while 50.01 scores 0.
        double[][] hits = {{0, 10}, {6, 10}, {6.01, 9}, {10.25, 9}, {15.25, 8}, {20.75, 7}, {28.5, 6},
                {37.5, 5}, {45, 4}, {50, 4}, {50.01, 0}, {400, 0}};
        for (double[] hit : hits) {
            assertEquals("at " + hit[0], (int) hit[1], bullseye.evaluate(target, new Point(100, 100 + hit[0])));
        }
        // Offset (-9, 12) lies sqrt(81 + 144) = 15 from the centre, between 10.25 and 15.25, so it
        // scores 8: the score uses true distance, not one axis.
        assertEquals(8, bullseye.evaluate(target, new Point(100 - 9, 100 + 12)));
    }

    @Test
    public void quickdrawScoresByTheRingColourAndClampsAtTheEdges() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        QuickdrawTargetEvaluator quickdraw = new QuickdrawTargetEvaluator(game);
        Target target = game.getTarget();
        // Six rings, 56 map pixels in all, from 10 at the centre out to 5.
        for (int ring = 0; ring < 6; ring++) {
            // Ring 0 is tested at 60 + 0.5 * 56 / 6 ≈ 64.7 and ring 5 at ≈ 111.3, each point in
            // the middle of its ring.
            assertEquals(10 - ring, quickdraw.evaluate(target, onMap(game, 60 + (ring + 0.5) * 56 / 6, 60)));
        }
        // A map point outside all rings scores 0.
        assertEquals(0, quickdraw.evaluate(target, onMap(game, 5, 5)));
        // Far off the map a hit reads its nearest edge pixel.
        assertEquals(0, quickdraw.evaluate(target, onMap(game, 60, -500)));
        assertEquals(0, quickdraw.evaluate(target, onMap(game, 5000, 60)));
        quickdraw.dispose();
    }

    @Test
    public void highscoreScoresTheNumberOfTheZoneHit() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        HighscoreTargetEvaluator highscore = new HighscoreTargetEvaluator(game);
        // Index zone - 1 holds the map point in the middle of that zone.
        double[][] middles = {{25, 25}, {95, 25}, {60, 60}, {25, 95}, {95, 95}};
        for (int zone = 1; zone <= 5; zone++) {
            Point hit = onMap(game, middles[zone - 1][0], middles[zone - 1][1]);
            assertEquals(zone, highscore.evaluate(game.getTarget(), hit));
        }
        // The point (60, 25) lies between zones 1 and 2 and scores 0, as does a point far off the
        // map.
        assertEquals(0, highscore.evaluate(game.getTarget(), onMap(game, 60, 25)));
        assertEquals(0, highscore.evaluate(game.getTarget(), onMap(game, -300, 25)));
        highscore.dispose();
    }

    @Test
    public void targetOverlayDragsWithinTheFrameAndScalesFromTheFirstRadius() throws Exception {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        TargetOverlay overlay = new TargetOverlay(game, game, game.getSettings(), R.drawable.target_overlay_bullseye);
        float scale = camera(game).getDrawScaleX();

        // The first position only anchors the drag, so the centre stays at (150, 150).
        overlay.onPositionChanged(160, 200);
        assertEquals(new Point(150, 150), overlay.getTarget().center);
        // Moving the touch 10 * scale screen pixels down moves the centre 10 frame pixels along x,
        // with y unchanged, so touch y drives frame x.
        overlay.onPositionChanged(160, 200 + 10 * scale);
        assertEquals(160, overlay.getTarget().center.x, 0.01);
        assertEquals(150, overlay.getTarget().center.y, 0.01);
        // Past the frame's edges the centre stops at them: 0 and the frame's lower right corner.
        overlay.onPositionChanged(-5000, 5000);
        assertEquals(352, overlay.getTarget().center.x, 0.5);
        assertEquals(288, overlay.getTarget().center.y, 0.5);
        overlay.onPositionChanged(5000, -5000);
        assertEquals(new Point(0, 0), overlay.getTarget().center);
        assertEquals(new Point(0, 0), game.getSettings().getTargetCenter());

        // Without a started scale, the first value 80 becomes the base, so the radius (100 at that
        // moment) stays 100; 120 then gives 100 * 120 / 80 = 150.
        overlay.onRadiusChanged(80);
        assertEquals(100, overlay.getTarget().radius, 0.01);
        overlay.onRadiusChanged(120);
        assertEquals(150, overlay.getTarget().radius, 0.01);
        // A new scale takes its next value, 50, as the base against radius 150, so 25 gives 150 *
        // 25 / 50 = 75.
        overlay.onScalingStarted();
        overlay.onRadiusChanged(50);
        overlay.onRadiusChanged(25);
        assertEquals(75, overlay.getTarget().radius, 0.01);
        assertEquals(75, game.getSettings().getTargetRadius(), 0.01);
        // Saved as the game pauses, the target is where it was at the app's next start.
        Robolectric.buildActivity(BullseyeGameActivity.class).setup().pause();
        forgetSettings();
        assertEquals(new Point(0, 0), start(BullseyeGameActivity.class).getTarget().center);
        assertEquals(75, settings().getTargetRadius(), 0.01);

        // A new touch starts a new drag from where the target is.
        overlay.onHideTarget();
        // After onHideTarget this touch becomes a new anchor, so the centre stays at (0, 0).
        overlay.onPositionChanged(100, 100);
        assertEquals(new Point(0, 0), overlay.getTarget().center);
    }
}
