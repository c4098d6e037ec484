/*
 * Tests for the shot-detection pieces: the two debug detectors' firing rules, the listener that
 * plays the shot sound, the processing sequence that can stop at any stage, and
 * CalibrationSettings' bounds and persistence. shotsOf attaches a listener that records every
 * reported dot. Each detector test then drives onFrame by hand and counts what arrived. Real-time
 * sleeps let the basic detector's time windows pass.
 */
package com.solrinix.detect;

import android.media.SoundPool;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.core.BaseShotDetectorListener;
import com.solrinix.detect.debug.BasicShotDetector;
import com.solrinix.detect.debug.DebugShotDetector;
import com.solrinix.detect.process.ImageProcessor;
import com.solrinix.detect.process.ProcessingSequence;
import com.solrinix.detect.process.sequences.DotDetectionSequence;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class DetectionTest extends AppCase {
    /**
     * Only the presence of a dot matters in these tests, so one fixed point serves for every
     * frame.
     */
    private static final Point DOT = new Point(10, 10);

    private static List<Point> shotsOf(ShotDetector detector) {
        // Returned live: shots added by later onFrame calls show up in this same list.
        final List<Point> shots = new ArrayList<Point>();
        detector.setListener(new ShotDetectorListener() {
            @Override
            public void onShot(Mat frame, Point dot) {
                shots.add(dot);
            }
        });
        return shots;
    }

    @Test
    public void debugShotDetectorFiresOnceEachTimeADotAppears() {
        DebugShotDetector detector = new DebugShotDetector();
        List<Point> shots = shotsOf(detector);
        detector.onStart(null, null);
        // The frames null, DOT, DOT, null, DOT give 2 shots: one for each change from no dot to a
        // dot, and none for the repeated DOT.
        for (Point dot : new Point[]{null, DOT, DOT, null, DOT}) detector.onFrame(new Mat(), dot);
        assertEquals(2, shots.size());
    }

    @Test
    public void shotListenerPlaysTheShotSoundOnEachShot() {
        BaseShotDetectorListener listener = new BaseShotDetectorListener(app());
        listener.onShot(new Mat(), DOT);
        listener.onShot(new Mat(), DOT);
        // The private soundPool is read by reflection so its shadow can count playbacks of the
        // shot sound.
        SoundPool sounds = field(listener, BaseShotDetectorListener.class, "soundPool");
        assertEquals(2, shadowOf(sounds).getResourcePlaybacks(R.raw.shot).size());
    }

    @Test
    public void basicShotDetectorIgnoresTheRampUpAndDotsWithinTheCooldown() {
        // Both windows are 500 ms here, so the sleeps below use 550 to get past one and 200 to
        // stay inside one.
        BasicShotDetector detector = new BasicShotDetector(500, 500);
        List<Point> shots = shotsOf(detector);
        detector.onStart(null, null);
        // A dot during the first 500 ms is expected to be ignored.
        detector.onFrame(new Mat(), DOT);
        assertEquals(0, shots.size());
        sleep(550);
        detector.onFrame(new Mat(), null);
        // After the ramp-up a dot fires once; the next dot falls inside the cooldown and is
        // dropped.
        detector.onFrame(new Mat(), DOT);
        detector.onFrame(new Mat(), DOT);
        assertEquals(1, shots.size());
        // Each dot seen in the cooldown starts it again.
        sleep(200);
        // Traced: dots 200 and 400 ms after the shot each restart the 500 ms cooldown, so neither
        // fires; the dot 550 ms after the last one does.
        detector.onFrame(new Mat(), DOT);
        sleep(200);
        detector.onFrame(new Mat(), DOT);
        assertEquals(1, shots.size());
        sleep(550);
        detector.onFrame(new Mat(), DOT);
        assertEquals(2, shots.size());
    }

    @Test
    public void processingSequenceStopsAtItsOutputIndex() {
        DotDetectionSequence detection = new DotDetectionSequence(settings());
        ProcessingSequence sequence = detection.getSequence();
        // initialize takes width 352 then height 288, while the Mat below takes rows 288 then
        // columns 352.
        sequence.initialize(352, 288);
        // The frame is dark and has four channels, so only the drawn dot can stand out.
        Mat frame = new Mat(288, 352, CvType.CV_8UC4, new Scalar(40, 40, 40, 255));
        Imgproc.circle(frame, new Point(50, 60), 4, LASER, -1);

        // The default output index 3 is the last stage, which yields a one-channel mask.
        assertEquals(3, sequence.getOutputIndex());
        assertEquals(1, sequence.execute(frame).channels());
        sequence.setOutputIndex(1);
        // Index 1 yields the three-channel HSV image; get(60, 50) reads row 60, column 50, the
        // dot's centre.
        Mat hsv = sequence.execute(frame);
        assertEquals(3, hsv.channels());
        assertEquals(175, hsv.get(60, 50)[0], 1);
        sequence.setOutputIndex(0);
        // Index 0 returns a four-channel image like the input frame.
        assertEquals(4, sequence.execute(frame).channels());

        // Valid indices run from 0 to 3, and a rejected index leaves the previous one, 0, in
        // place.
        assertThrows(IndexOutOfBoundsException.class, () -> sequence.setOutputIndex(4));
        assertThrows(IndexOutOfBoundsException.class, () -> sequence.setOutputIndex(-1));
        assertEquals(0, sequence.getOutputIndex());
        // A sequence with no processors is rejected.
        assertThrows(IllegalArgumentException.class, () -> new ProcessingSequence(new ImageProcessor[0]));
    }

    @Test
    public void calibrationSettingsSurviveSaveAndLoad() throws Exception {
        CalibrationSettings settings = settings();
        settings.setSensitivity(7);
        settings.setShotCooldown(350);
        settings.setDistance(21);
        settings.setFlashScore(false);
        settings.setZoom(40);
        settings.setAspectSetting(2);
        settings.setBallisticOffset(new Point(3.5, -2));
        settings.setReholsterDelay(5);
        settings.setQuickdrawShotCount(12);
        settings.setHighscoreHard(true);
        settings.setTargetCenter(new Point(40, 50));
        CalibrationSettings.save(app(), settings);
        // Checked after saving, so the failing call cannot affect what was stored.
        assertThrows(IllegalArgumentException.class, () -> settings.setShotCooldown(-1));

        // Loading from the app context after forgetSettings shows that the values came back from
        // storage.
        forgetSettings();
        CalibrationSettings loaded = CalibrationSettings.load(app());
        assertEquals(7, loaded.getSensitivity());
        // The saturation minimum is derived from sensitivity and is expected to be 35 at
        // sensitivity 7.
        assertEquals(35, loaded.getMinSat());
        assertEquals(350, loaded.getShotCooldown());
        assertEquals(21, loaded.getDistance());
        assertFalse(loaded.shouldFlashScore());
        assertEquals(40, loaded.getZoom());
        assertEquals(2, loaded.getAspectSetting());
        assertEquals(new Point(3.5, -2), loaded.getBallisticOffset());
        assertEquals(5, loaded.getReholsterDelay());
        assertEquals(12, loaded.getQuickdrawShotCount());
        assertEquals(true, loaded.isHighscoreHard());
        assertEquals(new Point(40, 50), loaded.getTargetCenter());

        // A distance of 0 is raised to 1.
        loaded.setDistance(0);
        assertEquals(1, loaded.getDistance());
        // reset restores the defaults, here sensitivity 4 and a shot cooldown of 200.
        loaded.reset();
        assertEquals(4, loaded.getSensitivity());
        assertEquals(200, loaded.getShotCooldown());
    }
}
