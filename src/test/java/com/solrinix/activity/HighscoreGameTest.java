/*
 * Plays Highscore rounds with frames held back so that flashes stay visible, moving the looper
 * clock with idleFor to reach each zone call and countdown. zone turns a zone number into the
 * frame point at that zone's middle on the 120-pixel scoring map. called reads the number shown
 * for the current call, and ZONE_SOUNDS holds each zone's sound at its number less one.
 */
package com.solrinix.activity;

import android.media.SoundPool;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.GameInstance;
import com.solrinix.activity.game.GameStateMachine.GameState;
import com.solrinix.activity.game.highscore.HighscoreGameActivity;
import com.solrinix.activity.game.highscore.HighscoreTargetEvaluator;

import org.junit.Test;
import org.opencv.core.Point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HighscoreGameTest extends AppCase {
    private static final int[] ZONE_SOUNDS = {R.raw.highscore_target_1, R.raw.highscore_target_2,
            R.raw.highscore_target_3, R.raw.highscore_target_4, R.raw.highscore_target_5};

    /** The frame point on the middle of a zone of the scoring map. */
    private static Point zone(TargetActivity game, int number) {
        // Zones 1, 2, 4 and 5 sit in the map's corners at 25 and 95; zone 3 is in the middle at
        // 60.
        double[][] middles = {{25, 25}, {95, 25}, {60, 60}, {25, 95}, {95, 95}};
        return onMap(game, middles[number - 1][0], middles[number - 1][1]);
    }

    private static int called(HighscoreGameActivity game) {
        assertTrue(shown(game, R.id.selectedTarget));
        return Integer.parseInt(text(game, R.id.selectedTarget));
    }

    @Test
    public void roundCallsZonesCountsHitsAndEndsOnAWrongZone() {
        settings().setReholsterDelay(1);
        HighscoreGameActivity game = startHoldingFrames(HighscoreGameActivity.class);
        assertTrue(game.getTargetEvaluator() instanceof HighscoreTargetEvaluator);
        click(game, R.id.playButton);
        SoundPool sounds = field(game, HighscoreGameActivity.class, "soundPool");
        rampUp();

        // After 5000 ms of looper time a zone is called, its sound plays once and a 5.0 s
        // countdown shows; hitting the zone scores 1 and hides the call.
        idleFor(5000);
        int number = called(game);
        assertEquals(1, shadowOf(sounds).getResourcePlaybacks(ZONE_SOUNDS[number - 1]).size());
        assertEquals("5.0", text(game, R.id.shot_countdown));
        shoot(game, zone(game, number));
        assertEquals(1, game.getGameInstance().getScore());
        assertFalse(shown(game, R.id.selectedTarget));

        // 1000 ms for the re-holster delay of 1, up to 4000 ms more before the call, and 100 ms to
        // spare.
        idleFor(1000 + 4000 + 100);
        number = called(game);
        // number % 5 + 1 is always another zone, with 5 wrapping to 1, so this is a hit on the
        // wrong zone: the game-over text shows and the score stays 1.
        shoot(game, zone(game, number % 5 + 1));
        assertTrue(shown(game, R.id.game_over_text));
        assertEquals(1, game.getGameInstance().getScore());
        idleFor(500);
        deliver(game, null);
        assertEquals(GameState.OVER, game.getGameState());
        assertEquals("1", text(game, R.id.finalScore));
    }

    @Test
    public void aMissOrTheCountdownRunningOutEndsTheGameWithoutPoints() {
        HighscoreGameActivity game = startHoldingFrames(HighscoreGameActivity.class);
        click(game, R.id.playButton);
        rampUp();
        idleFor(5000);
        called(game);
        // Off every zone, between the first two.
        shoot(game, onMap(game, 60, 25));
        // A miss, unlike a wrong zone, sends the game back to setup, and its game-over text clears
        // within 3000 ms.
        assertEquals(GameState.SETUP, game.getGameState());
        assertTrue(shown(game, R.id.game_over_text));
        idleFor(3000);
        assertFalse(shown(game, R.id.game_over_text));

        click(game, R.id.playButton);
        idleFor(5000);
        called(game);
        // The 5.0 s countdown is still running at 4900 ms and has ended by 5100 ms, again
        // returning to setup.
        idleFor(4900);
        assertEquals(GameState.PLAYING, game.getGameState());
        idleFor(200);
        assertEquals(GameState.SETUP, game.getGameState());
        assertTrue(shown(game, R.id.game_over_text));
    }

    @Test
    public void hardModeShortensTheCountdownAsHitsGrow() {
        settings().setHighscoreHard(true);
        HighscoreGameActivity game = startHoldingFrames(HighscoreGameActivity.class);
        // Each pair is the hits already made and the countdown then shown in hard mode: 3.0 up to
        // 4 hits, 2.0 at 5, 1.5 at 10 and 1.0 at 15.
        String[][] countdowns = {{"0", "3.0"}, {"4", "3.0"}, {"5", "2.0"}, {"10", "1.5"}, {"15", "1.0"}};
        for (String[] countdown : countdowns) {
            click(game, R.id.playButton);
            // Shots are added straight to the game instance after Play and before the call, and
            // Stop ends each round so that the next one starts afresh.
            for (int i = Integer.parseInt(countdown[0]); i > 0; i--) {
                game.getGameInstance().add(new GameInstance.ShotInstance(1, 0));
            }
            idleFor(5000);
            assertEquals(countdown[1], text(game, R.id.shot_countdown));
            click(game, R.id.stopButton);
        }
    }
}
