/*
 * Plays Quickdraw rounds with frames held back, timing the signal by the looper clock and the
 * shots by camera frames. It then checks the shot log, the over screen and the saved screenshot's
 * width. row builds one log entry through its list's adapter and joins the entry's number, time
 * and score, returning null past the last entry.
 */
package com.solrinix.activity;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.GameStateMachine.GameState;
import com.solrinix.activity.game.quickdraw.QuickdrawGameActivity;
import com.solrinix.activity.game.quickdraw.QuickdrawTargetEvaluator;

import org.junit.Test;
import org.opencv.core.Point;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickdrawGameTest extends AppCase {
    private static final Point CENTRE = new Point(150, 150);

    /** The rows of a log list, as number, time and score. */
    private static String row(QuickdrawGameActivity game, int logId, int position) {
        ListView list = game.findViewById(logId).findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        if (position >= rows.getCount()) return null;
        View entry = rows.getView(position, null, list);
        return ((TextView) entry.findViewById(R.id.number)).getText() + " "
                + ((TextView) entry.findViewById(R.id.duration)).getText() + " "
                + ((TextView) entry.findViewById(R.id.score)).getText();
    }

    @Test
    public void roundSignalsTimesAndScoresEachShotThenEnds() throws InterruptedException {
        // Two shots per round and a re-holster delay of 1, which the waits below take as 1000 ms.
        settings().setQuickdrawShotCount(2);
        settings().setReholsterDelay(1);
        QuickdrawGameActivity game = startHoldingFrames(QuickdrawGameActivity.class);
        assertTrue(game.getTargetEvaluator() instanceof QuickdrawTargetEvaluator);
        click(game, R.id.playButton);
        SoundPool sounds = field(game, QuickdrawGameActivity.class, "soundPool");
        rampUp();

        // At 4900 ms no signal has come, so a shot then is neither counted nor flashed; the
        // signal, its flash and one play of the sound arrive by 5000 ms.
        idleFor(4900);
        shoot(game, CENTRE);
        assertEquals(0, game.getGameInstance().getShotCount());
        assertFalse(shown(game, R.id.flash));

        idleFor(100);
        assertTrue(shown(game, R.id.flash));
        assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.quickdraw_sound).size());
        shoot(game, CENTRE);
        assertEquals(1, game.getGameInstance().getShotCount());
        // The giant time is the shot's duration in seconds to two decimals, as String.format gives
        // it in the default locale.
        long time = game.getGameInstance().getShotInstances().get(0).duration;
        String seconds = String.format("%.02f", time / 1000f);
        assertTrue(shown(game, R.id.giantTime));
        assertEquals(seconds, text(game, R.id.giantTime));

        // The next signal comes after the re-holster delay plus up to 4 s.
        idleFor(999);
        assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.quickdraw_sound).size());
        // Both the playing log and the over-screen log list the shot as its number, its time with
        // an s, and a score of 10.
        assertEquals("1 " + seconds + "s 10", row(game, R.id.quickdraw_log_view, 0));
        assertEquals("1 " + seconds + "s 10", row(game, R.id.quickdraw_log_view_gameover, 0));
        // 4100 ms past the 999 ms, 5099 ms after the shot, the second signal has played.
        idleFor(4100);
        assertEquals(2, shadowOf(sounds).getResourcePlaybacks(R.raw.quickdraw_sound).size());
        // Off the rings, in the corner of the target's square, on the camera's own thread: the
        // log lists the shot only once the UI thread takes it.
        Thread cameraThread = new Thread(() -> {
            camera(game).deliverFrame(frame(game, new Point(230, 230)));
            camera(game).deliverFrame(frame(game, null));
        });
        cameraThread.start();
        cameraThread.join();
        // Right after the camera thread ends, the second row is absent; 500 ms of looper time lets
        // the UI thread add it, with a score of 0.
        assertEquals(null, row(game, R.id.quickdraw_log_view, 1));
        idleFor(500);
        assertTrue(row(game, R.id.quickdraw_log_view, 1).endsWith(" 0"));
        // The round stays PLAYING after the last shot until one more frame arrives, and that frame
        // also redraws the freeze overlay.
        assertEquals(GameState.PLAYING, game.getGameState());
        // The freeze overlay is given the final frame.
        View freeze = game.findViewById(R.id.freeze_overlay);
        shadowOf(freeze).clearWasInvalidated();
        deliver(game, null);
        assertTrue(shadowOf(freeze).wasInvalidated());
        assertEquals(GameState.OVER, game.getGameState());
        assertTrue(shown(game, R.id.stateOver));
        // 10 for the centre shot and 0 for the corner shot make 10 over 2 shots.
        assertEquals("10", text(game, R.id.finalScore));
        assertEquals("2", text(game, R.id.finalShots));
    }

    @Test
    public void stopAndEndWithoutShotsLeaveTheRoundWithNoSignalToCome() {
        QuickdrawGameActivity game = startHoldingFrames(QuickdrawGameActivity.class);
        // Stop and End, each pressed before any shot, return to setup, and no flash shows 5000 ms
        // later.
        for (int leave : new int[]{R.id.stopButton, R.id.endButton}) {
            click(game, R.id.playButton);
            click(game, leave);
            assertEquals(GameState.SETUP, game.getGameState());
            idleFor(5000);
            assertFalse(shown(game, R.id.flash));
        }
    }

    @Test
    public void savedScreenshotIsTwiceAsWideForTheShots() {
        QuickdrawGameActivity game = startHoldingFrames(QuickdrawGameActivity.class);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.setState(GameState.OVER);
        click(game, R.id.saveButton);
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The screen is 320 pixels wide, and its shot 640; the shots' table doubles that.
        assertEquals(1280, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
