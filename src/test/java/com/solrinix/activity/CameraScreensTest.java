/*
 * Covers the camera screens outside the games' play: the ballistic offset calibration and its
 * effect on Bullseye scoring, the calibration screen's stage views and sensitivity control, and
 * the dot and target debug screens. Frames come from AppCase's frame helper or are built here, go
 * in through the camera's deliverFrame, and the returned Mat is checked pixel by pixel with
 * get(row, column).
 */
package com.solrinix.activity;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.GameStateMachine.GameState;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.scoring.BallisticOffsetActivity;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CameraScreensTest extends AppCase {

    @Test
    public void ballisticOffsetAveragesShotsIsSavedAndMovesLaterShots() {
        settings().setBallisticOffset(new Point(20, 0));
        // The screen starts in PLAYING without a Play press; the controller is kept so that the
        // screen can later be paused, stopped and destroyed, after which the averaged offset is in
        // the calibration preferences.
        ActivityController<BallisticOffsetActivity> controller = Robolectric.buildActivity(BallisticOffsetActivity.class).setup();
        BallisticOffsetActivity screen = controller.get();
        assertEquals(GameState.PLAYING, screen.getGameState());
        rampUp();
        // Five seeds of (20,0) and a shot on the centre average to (16,0).
        shoot(screen, new Point(150, 150));
        assertEquals(16, settings().getBallisticOffset().x, 0.5);
        assertEquals(0, settings().getBallisticOffset().y, 0.5);
        assertNotNull(((ImageView) screen.findViewById(R.id.ballistic_overlay)).getDrawable());
        controller.pause().stop().destroy();
        assertEquals(16, prefs("calibration").getFloat("ballisticOffsetX", 0), 0.5);

        // 66 frame pixels out would score 5; less the offset it is 50 out, half the radius: 6.
        BullseyeGameActivity game = start(BullseyeGameActivity.class);
        click(game, R.id.playButton);
        rampUp();
        shoot(game, new Point(216, 150));
        assertEquals(6, game.getGameInstance().getScore());
    }

    @Test
    public void ballisticOffsetResetsToZero() {
        settings().setBallisticOffset(new Point(20, 5));
        BallisticOffsetActivity screen = start(BallisticOffsetActivity.class);
        click(screen, R.id.reset);
        assertEquals(new Point(0, 0), settings().getBallisticOffset());
    }

    @Test
    public void calibrationShowsTheChosenStageAndTunesSensitivity() {
        ActivityController<CalibrationActivity> controller = Robolectric.buildActivity(CalibrationActivity.class).setup();
        CalibrationActivity screen = controller.get();
        Point dot = new Point(100, 80);
        // The default stage returns a one-channel 352 by 288 image; the 255 at column 105, one
        // pixel past the dot's 4-pixel radius, shows that this stage spreads the dot.
        Mat shown = deliver(screen, dot);
        assertEquals(352, shown.cols());
        assertEquals(288, shown.rows());
        assertEquals(1, shown.channels());
        assertEquals(255, shown.get(80, 100)[0], 0);
        assertEquals(255, shown.get(80, 105)[0], 0);

        // The input stage shows the frame as delivered, with channel 0 holding the laser's red
        // 255.
        click(screen, R.id.sourceInput);
        assertEquals(255, deliver(screen, dot).get(80, 100)[0], 0);
        // The HSV stage gives three channels with the laser's hue of 175 in the first; the range
        // stage then gives 255 only on the dot itself and 0 at column 105.
        click(screen, R.id.sourceHSV);
        shown = deliver(screen, dot);
        assertEquals(3, shown.channels());
        assertEquals(175, shown.get(80, 100)[0], 1);
        click(screen, R.id.sourceRange);
        shown = deliver(screen, dot);
        assertEquals(255, shown.get(80, 100)[0], 0);
        assertEquals(0, shown.get(80, 105)[0], 0);

        SeekBar sensitivity = screen.findViewById(R.id.sensitivity);
        // Progress writes the sensitivity straight into the settings; reset restores 4 to both the
        // settings and the bar.
        sensitivity.setProgress(7);
        assertEquals(7, settings().getSensitivity());
        click(screen, R.id.reset);
        assertEquals(4, settings().getSensitivity());
        assertEquals(4, sensitivity.getProgress());

        // The focus request can only be seen as an OpenCV-tagged log line that mentions focus.
        click(screen, R.id.focus);
        assertTrue(ShadowLog.getLogsForTag("OpenCV").stream().anyMatch(log -> log.msg.contains("focus")));

        // The sensitivity reaches the calibration preferences once the screen is paused.
        sensitivity.setProgress(2);
        controller.pause();
        assertEquals(2, prefs("calibration").getInt("sensitivity", 0));
    }

    @Test
    public void dotDebugDetectsWithoutScoring() {
        // At sensitivity 9 the dot shows as 255 in the returned image, yet once the dot clears no
        // shot is counted and the camera overlay gets no drawable.
        settings().setSensitivity(9);
        DotDebugActivity screen = start(DotDebugActivity.class);
        click(screen, R.id.playButton);
        rampUp();
        Mat shown = deliver(screen, new Point(150, 150));
        assertEquals(255, shown.get(150, 150)[0], 0);
        deliver(screen, null);
        assertEquals(0, screen.getGameInstance().getShotCount());
        assertNull(((ImageView) screen.findViewById(R.id.camera_overlay)).getDrawable());
    }

    @Test
    public void targetDebugOutlinesDarkRegions() {
        TargetDebugActivity screen = start(TargetDebugActivity.class);
        // A light 352 by 288 page with a black square from 100 to 140 on both axes.
        Mat paper = new Mat(288, 352, CvType.CV_8UC4, new Scalar(220, 220, 220, 255));
        Imgproc.rectangle(paper, new Point(100, 100), new Point(140, 140), new Scalar(0, 0, 0, 255), -1);
        Mat shown = camera(screen).deliverFrame(paper);
        assertEquals(1, shown.channels());
        // The dark square, grown by four pixels, is cut out of the light paper.
        assertEquals(0, shown.get(120, 120)[0], 0);
        // Column 97 is three pixels outside the square, within the four-pixel growth; column 90
        // and the far corner stay light at 255.
        assertEquals(0, shown.get(120, 97)[0], 0);
        assertEquals(255, shown.get(120, 90)[0], 0);
        assertEquals(255, shown.get(250, 300)[0], 0);
    }
}
