/*
 * Robolectric checks for the three game settings screens and for the game rounds that read what
 * those screens save. Each screen goes through the same shared checks. The sensitivity slider
 * changes which pixels a camera frame's single-channel result marks, the flash box writes to the
 * "calibration" preferences, two buttons start activities, and back finishes the screen. The
 * quickdraw and highscore tests first enter their own answers, then start a game so that the next
 * round must pick them up from the same settings.
 */
package com.solrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.GameStateMachine.GameState;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.bullseye.BullseyeSettingsActivity;
import com.solrinix.activity.game.highscore.HighscoreGameActivity;
import com.solrinix.activity.game.highscore.HighscoreSettingsActivity;
import com.solrinix.activity.game.quickdraw.QuickdrawGameActivity;
import com.solrinix.activity.game.quickdraw.QuickdrawSettingsActivity;
import com.solrinix.activity.game.scoring.BallisticOffsetActivity;

import org.junit.Test;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppCase {

    /** What every settings screen does: detection on the camera, sensitivity, flash, links, back. */
    private static void assertSettingsScreen(Activity screen) {
        SeekBar sensitivity = screen.findViewById(R.id.sensitivity);
        // A fresh screen is expected to show sensitivity 4, the value the dim dot below is tuned
        // against.
        assertEquals(4, sensitivity.getProgress());
        // A dim red dot: value 120 is under sensitivity 4's minimum of 200 and over 9's of 50.
        Mat dim = frame(screen, null);
        // Point takes x then y, so the filled circle (thickness -1) is centred at column 100, row
        // 80.
        Imgproc.circle(dim, new Point(100, 80), 4, new Scalar(120, 0, 19, 255), -1);
        Mat shown = camera(screen).deliverFrame(dim);
        assertEquals(1, shown.channels());
        // Mat.get takes row then column, so this reads the dot's centre; 0 means the dim dot was
        // not passed at sensitivity 4.
        assertEquals(0, shown.get(80, 100)[0], 0);
        // Moving the slider is expected to reach the settings at once, so the same frame delivered
        // again now marks the dot with 255.
        sensitivity.setProgress(9);
        assertEquals(9, settings().getSensitivity());
        assertEquals(255, camera(screen).deliverFrame(dim).get(80, 100)[0], 0);

        // The flash option lives in the view with id giantScoreCheck and starts checked.
        CheckBox flash = screen.findViewById(R.id.giantScoreCheck);
        assertTrue(flash.isChecked());
        click(screen, R.id.giantScoreCheck);
        assertFalse(settings().shouldFlashScore());
        // The default of true makes this pass only if false was really written.
        assertFalse(prefs("calibration").getBoolean("flash", true));

        click(screen, R.id.hyperlink);
        // getNextStartedActivity takes each started intent off the shadow's queue, so the next
        // call sees the next activity started.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http", link.getData().getScheme());
        click(screen, R.id.ballisticOffset);
        assertEquals(BallisticOffsetActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bullseyeSettings() {
        assertSettingsScreen(start(BullseyeSettingsActivity.class));
    }

    @Test
    public void quickdrawSettingsAskForDelayAndShotCountThatTheNextRoundUses() {
        QuickdrawSettingsActivity screen = start(QuickdrawSettingsActivity.class);
        // An answer of 0 is expected to be stored as 1, both in memory and in preferences.
        answer(screen, R.id.reholsterDelay, "0");
        assertEquals(1, settings().getReholsterDelay());
        assertEquals(1, prefs("calibration").getInt("reholsterDelay", 0));
        answer(screen, R.id.howManyShots, "1");
        // An empty answer is expected to leave the earlier 1 in place.
        answer(screen, R.id.howManyShots, "");
        assertEquals(1, settings().getQuickdrawShotCount());
        assertEquals(1, prefs("calibration").getInt("quickdrawShotCount", 0));
        // The shared checks run after the answers, so they also show that the answers left
        // sensitivity and flash at their defaults.
        assertSettingsScreen(screen);

        QuickdrawGameActivity game = start(QuickdrawGameActivity.class);
        click(game, R.id.playButton);
        // With one shot per round, a single hit after the wait and one empty frame are expected to
        // end the round.
        rampUp();
        idleFor(5000);
        shoot(game, new Point(150, 150));
        idleFor(500);
        deliver(game, null);
        assertEquals(GameState.OVER, game.getGameState());
    }

    @Test
    public void highscoreSettingsAskForDelayAndSaveHardModeThatTheNextRoundUses() {
        HighscoreSettingsActivity screen = start(HighscoreSettingsActivity.class);
        answer(screen, R.id.reholsterDelay, "7");
        assertEquals(7, settings().getReholsterDelay());
        // Hard mode starts off; one click turns it on and writes it under highscoreHard, whose
        // default here is false.
        assertFalse(((android.widget.Switch) screen.findViewById(R.id.easyHardSwitch)).isChecked());
        click(screen, R.id.easyHardSwitch);
        assertTrue(prefs("calibration").getBoolean("highscoreHard", false));
        assertSettingsScreen(screen);

        HighscoreGameActivity game = start(HighscoreGameActivity.class);
        click(game, R.id.playButton);
        idleFor(5000);
        // The countdown text is expected to read "3.0" after 5000 ms of a round started with the
        // settings saved above.
        assertEquals("3.0", text(game, R.id.shot_countdown));
    }

    @Test
    public void eachGameOpensItsOwnSettings() {
        // Each row pairs a game screen (index 0) with the settings screen its settings button must
        // open (index 1).
        Class<?>[][] games = {
                {BullseyeGameActivity.class, BullseyeSettingsActivity.class},
                {QuickdrawGameActivity.class, QuickdrawSettingsActivity.class},
                {HighscoreGameActivity.class, HighscoreSettingsActivity.class}};
        for (Class<?>[] pair : games) {
            // asSubclass checks that the stored class is an Activity before it is started.
            Activity game = start(pair[0].asSubclass(Activity.class));
            click(game, R.id.settingsButton);
            assertEquals(pair[1].getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
