/*
 * Drives the Bullseye game screen through AppCase's helpers: the setup and play states, scoring of
 * delivered frames, the end of a round, the distance dialog, the setup controls, and saving a
 * screenshot with and without storage permission. touch builds multi-finger MotionEvents and sends
 * them to the camera view. drawn reads back what Robolectric recorded on an overlay bitmap. Each
 * test starts a fresh activity on the settings that AppCase resets before it.
 */
package com.solrinix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.GameStateMachine.GameState;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.bullseye.BullseyeTargetEvaluator;
import com.solrinix.activity.game.highscore.HighscoreTargetEvaluator;
import com.solrinix.activity.game.quickdraw.QuickdrawTargetEvaluator;

import org.junit.Test;
import org.opencv.core.Point;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BullseyeGameTest extends AppCase {
    private static final Point CENTRE = new Point(150, 150);

    /** What was drawn on an overlay, as Robolectric records it. */
    private static String drawn(TargetActivity game, int overlayId) {
        // The overlay ImageView must hold a BitmapDrawable; the shadow's description lists the
        // drawing calls made on the bitmap, so a test can look for a resource name in it.
        Bitmap overlay = ((BitmapDrawable) ((ImageView) game.findViewById(overlayId)).getDrawable()).getBitmap();
        return shadowOf(overlay).getDescription();
    }

    @Test
    public void roundScoresEachShotByDistanceAndEnds() {
        // A long cooldown, so that the dot within it is so on a slow machine too.
        settings().setShotCooldown(1000);
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        assertEquals(GameState.SETUP, game.getGameState());
        assertTrue(shown(game, R.id.stateSetup));
        assertFalse(shown(game, R.id.statePlaying));

        click(game, R.id.playButton);
        assertEquals(GameState.PLAYING, game.getGameState());
        assertTrue(shown(game, R.id.statePlaying));
        rampUp();

        // The frame is delivered without idling, so the freeze overlay and the hole drawn on the
        // camera overlay are checked before the looper runs what the shot posted.
        camera(game).deliverFrame(frame(game, CENTRE));
        assertTrue(shown(game, R.id.freeze_overlay));
        assertTrue(drawn(game, R.id.camera_overlay).contains("raw/hole"));
        idle();
        deliver(game, null);
        // Within the cooldown a dot is no shot.
        deliver(game, CENTRE);
        // Only the centre shot counts: the empty frame ends it, and the second centre dot falls
        // within the 1000 ms cooldown.
        assertEquals(1, game.getGameInstance().getShotCount());
        cooldown();
        shoot(game, new Point(200, 150));
        shoot(game, new Point(300, 150));

        // 16 is the centre's 10 plus 6 for the dot 50 frame pixels out, half the radius as in
        // CameraScreensTest, so the dot 150 out adds nothing though it counts as the third shot.
        assertEquals("16", text(game, R.id.total_score));
        assertEquals("3", text(game, R.id.total_shots));

        // Pressing End leaves the round in PLAYING; the switch to OVER waits for the next camera
        // frame.
        click(game, R.id.endButton);
        assertEquals(GameState.PLAYING, game.getGameState());
        deliver(game, null);
        assertEquals(GameState.OVER, game.getGameState());
        assertTrue(shown(game, R.id.stateOver));
        assertEquals("16", text(game, R.id.finalScore));
        assertEquals("3", text(game, R.id.finalShots));
        assertEquals("DISTANCE 10ft", text(game, R.id.finalDistance));

        click(game, R.id.restartButton);
        assertEquals(GameState.SETUP, game.getGameState());
        assertEquals(0, game.getGameInstance().getScore());
        assertFalse(shown(game, R.id.freeze_overlay));
    }

    @Test
    public void endWithoutShotsAndStopReturnToSetup() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        click(game, R.id.playButton);
        // With no shot fired, End goes straight back to setup rather than to the over screen, and
        // Stop does the same.
        click(game, R.id.endButton);
        assertEquals(GameState.SETUP, game.getGameState());
        click(game, R.id.playButton);
        click(game, R.id.stopButton);
        assertEquals(GameState.SETUP, game.getGameState());
        assertTrue(shown(game, R.id.stateSetup));
    }

    @Test
    public void scoreFlashesOnlyWithTheSettingOn() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        click(game, R.id.playButton);
        rampUp();
        // The giant score is checked before idle, because idling lets the flash run its
        // zero-length animation and hide it.
        camera(game).deliverFrame(frame(game, CENTRE));
        assertTrue(shown(game, R.id.giantScore));
        assertEquals("10", text(game, R.id.giantScore));
        idle();
        assertFalse(shown(game, R.id.giantScore));
        deliver(game, null);
        cooldown();

        // With flashing off, the second centre shot still counts, as the shot count of 2 shows,
        // but no score appears.
        game.getSettings().setFlashScore(false);
        shoot(game, CENTRE);
        assertEquals(2, game.getGameInstance().getShotCount());
        assertFalse(shown(game, R.id.giantScore));
    }

    @Test
    public void distanceDialogStoresANumberAndIgnoresTheRest() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        // answer types into the dialog's EditText and presses OK; the value reaches both the live
        // settings and the calibration preferences.
        answer(game, R.id.distanceButton, "25");
        assertEquals(25, game.getSettings().getDistance());
        assertEquals(25, prefs("calibration").getInt("distance", 0));
        // Empty text fails to parse, so the earlier 25 stays.
        answer(game, R.id.distanceButton, "");
        assertEquals(25, game.getSettings().getDistance());

        game.setState(GameState.OVER);
        assertEquals("DISTANCE 25ft", text(game, R.id.finalDistance));
    }

    @Test
    public void setupControlsChangeTargetPositionAspectZoomAndLeave() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        assertTrue(game.getTargetEvaluator() instanceof BullseyeTargetEvaluator);
        // Change Target cycles through the three evaluators in this order and wraps back to
        // Bullseye on the third press.
        click(game, R.id.changeTarget);
        assertTrue(game.getTargetEvaluator() instanceof QuickdrawTargetEvaluator);
        click(game, R.id.changeTarget);
        assertTrue(game.getTargetEvaluator() instanceof HighscoreTargetEvaluator);
        click(game, R.id.changeTarget);
        assertTrue(game.getTargetEvaluator() instanceof BullseyeTargetEvaluator);

        // One finger drags the target; the camera shows the frame a quarter turn clockwise, so
        // moving left on the screen moves down the frame's y axis.
        float scale = camera(game).getDrawScaleX();
        // 20 * scale screen pixels is 20 frame pixels; dragging left by that much at the same
        // screen y moves the centre 20 along the frame's y, to the asserted 170.
        float x = 160 - 20 * scale;
        touch(game, MotionEvent.ACTION_DOWN, 160, 200);
        touch(game, MotionEvent.ACTION_MOVE, x, 200);
        assertEquals(150, game.getSettings().getTargetCenter().x, 0.01);
        assertEquals(170, game.getSettings().getTargetCenter().y, 0.01);
        assertTrue(drawn(game, R.id.target_overlay).contains("target_overlay_bullseye"));
        // A second finger scales the radius by its distance from the first.
        touch(game, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, 200, x, 250);
        touch(game, MotionEvent.ACTION_MOVE, x, 200, x, 250);
        // The second finger's distance from the first grows from 50 to 100 screen pixels, doubling
        // the radius to 200, while the centre stays where the drag left it.
        touch(game, MotionEvent.ACTION_MOVE, x, 200, x, 300);
        assertEquals(200, game.getSettings().getTargetRadius(), 0.01);
        assertEquals(170, game.getSettings().getTargetCenter().y, 0.01);
        touch(game, MotionEvent.ACTION_UP, x, 200);

        // Aspect setting 1 is stored under aspect and makes the camera view's height four thirds
        // of its width.
        click(game, R.id.aspectSwitch);
        assertEquals(1, game.getSettings().getAspectSetting());
        assertEquals(1, prefs("calibration").getInt("aspect", 0));
        assertEquals(Math.round(camera(game).getWidth() * 4f / 3f), camera(game).getHeight());

        ((SeekBar) game.findViewById(R.id.zoomBar)).setProgress(50);
        assertEquals(0.5f, camera(game).getZoom(), 0.001);
        assertEquals(50, game.getSettings().getZoom());

        click(game, R.id.home);
        assertTrue(game.isFinishing());
    }

    /** A touch event on the camera, with a finger at each pair of screen coordinates. */
    private static void touch(TargetActivity game, int action, float... xy) {
        // Each coordinate pair becomes one finger whose pointer id is its index; a trailing odd
        // value is dropped by the halving.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xy[2 * i];
            places[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta or button state, precision 1, and
        // device, edge flags, source and flags all 0; idle then runs what the touch posted.
        camera(game).dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers.length, fingers, places,
                0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    @Test
    public void saveWritesSharesAndScansTheScreenshot() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.setState(GameState.OVER);
        click(game, R.id.saveButton);

        // The scanned path is the saved file: a .jpeg in the public Pictures directory, 640 pixels
        // wide.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(android.os.Environment.getExternalStoragePublicDirectory("Pictures"), saved.getName()), saved);
        assertTrue(saved.getName().endsWith(".jpeg"));
        assertEquals(640, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // Sharing wraps an ACTION_SEND in a chooser; the stream is a content URI under the app's
        // FileProvider authority, and its path ends in the saved file's name.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.solrinix.util.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(saved.getName()));
    }

    @Test
    public void saveAsksForStorageAndADenialSaysWhy() {
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        game.setState(GameState.OVER);
        // Without the permission granted, saving requests WRITE_EXTERNAL_STORAGE instead of
        // writing.
        click(game, R.id.saveButton);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Feeding a denial back through onRequestPermissionsResult shows the toast, and no file
        // reaches the media scanner.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is required to save a screenshot", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
