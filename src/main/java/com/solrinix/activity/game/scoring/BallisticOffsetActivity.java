/*
 * Calibrates the ballistic offset by measuring where shots land relative to the target center.
 * Each shot's offset is pushed into a sliding window of the last WINDOW_SIZE offsets. The window
 * is averaged, and the average is stored in the calibration settings and drawn as a red cross.
 * Settings are loaded in onCreate and saved in onDestroy. The reset button empties the window and
 * zeroes the stored offset.
 */
package com.solrinix.activity.game.scoring;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solrinix.R;
import com.solrinix.activity.ScoreGameActivity;
import com.solrinix.activity.game.GameStateMachine;
import com.solrinix.detect.calibration.CalibrationSettings;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

/**
 * Activity for correcting for the average shot offset from the target center
 */
public class BallisticOffsetActivity extends ScoreGameActivity {

    private static final String TAG = "iTarget::Ballistic";
    /**
     * Number of recent shots averaged. A larger window smooths the result but reacts more slowly
     * to a new sight setting.
     */
    private static final int WINDOW_SIZE = 5;

    /**
     * Loaded in onCreate, updated after every shot and on reset, and saved only in onDestroy.
     */
    private CalibrationSettings settings;

    private final List<Point> offsets = new ArrayList<Point>();

    private BallisticOverlay ballisticOverlay;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setState(GameStateMachine.GameState.PLAYING);

        // Must run before the seeding loop below, which reads the saved offset from these
        // settings.
        settings = CalibrationSettings.load(this);

        ballisticOverlay = new BallisticOverlay(this, this);

        findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                reset();
            }
        });

        // Seeds the window with the saved offset so each early shot moves the average by only a
        // fifth. For example, with a saved offset of (10,0) and a first shot at (20,0), the window
        // holds four (10,0) and one (20,0), giving an average of (12,0).
        for (int i = 0; i < WINDOW_SIZE; i++) {
            offsets.add(settings.getBallisticOffset());
        }
    }

    private void updateOverlay() {
        // The cross is placed at the target center shifted by the current averaged offset, in the
        // same coordinates as the target.
        ballisticOverlay.set(getTarget().center, new Point(getTarget().center.x + settings.getBallisticOffset().x, getTarget().center.y + settings.getBallisticOffset().y));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CalibrationSettings.save(this, settings);
        ballisticOverlay.dispose();
    }

    @Override
    protected boolean adjustForBallisticOffset() {
        return false;
    }

    /**
     * This won't really provide a score since the goal is not to
     * hit the target, but the target is used as the center
     * @param dot the position of the detected dot
     * @return always -1
     */
    @Override
    protected int evaluateShot( final Point dot ) {
        // Offset is the dot minus the target center, so a dot right of and below center gives
        // positive x and y.
        final Point offset = new Point(dot.x - getTarget().center.x, dot.y - getTarget().center.y);
        Log.i(TAG, "Shot offset=" + offset);

        pushOffset(offset);
        final Point averageOffset = calculateOffset();

        // Stored at once, so the saved value always reflects the latest window even if the
        // activity is destroyed between shots.
        settings.setBallisticOffset(averageOffset);
        updateOverlay();

        return -1;
    }

    @Override
    protected int getContentView() {
        return R.layout.ballistic_offset;
    }

    private void reset() {
        clearOverlay();
        // After a reset the window is empty, not seeded, so the next shot's offset alone becomes
        // the average.
        offsets.clear();
        settings.setBallisticOffset(new Point());
        updateOverlay();
    }

    /**
     * Holds at most WINDOW_SIZE entries and drops the oldest first.
     */
    private void pushOffset( final Point offset ) {
        offsets.add(offset);
        // A loop rather than a single removal, so the window is trimmed back to WINDOW_SIZE
        // however many entries it holds.
        while (offsets.size() > WINDOW_SIZE) {
            offsets.remove(0);
        }
    }

    /**
     * The list is never empty here, because the only caller pushes an offset first; an empty list
     * would make both divisions 0/0.
     */
    private Point calculateOffset() {
        double x = 0;
        double y = 0;
        for (final Point offset : offsets) {
            x += offset.x;
            y += offset.y;
        }

        final Point average = new Point(x / offsets.size(), y / offsets.size());
        Log.i(TAG, "recalculateOffset average=" + average);

        return average;
    }

}
