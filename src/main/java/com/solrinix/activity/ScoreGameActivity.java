/*
 * Serves as the base for score-based game screens. It builds the camera pipeline, a
 * BaseDotDetector feeding a BasicShotDetector that reports back to this activity, and turns each
 * valid shot into a score. onValidShot asks the target evaluator for a score at the hit point and
 * drops negative results. It then records the shot in the game instance and refreshes the playing
 * view, the last score and an optional giant score flash on the UI thread. onGameStateStarted
 * shows the view for each new state and fills in the final totals when the game is over.
 */
package com.solrinix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrinix.R;
import com.solrinix.activity.game.GameInstance;
import com.solrinix.activity.game.GameStateMachine;
import com.solrinix.activity.game.bullseye.views.BullseyePlayingView;
import com.solrinix.detect.CameraViewMultiplexer;
import com.solrinix.detect.DotDetector;
import com.solrinix.detect.ShotDetector;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.core.BaseDotDetector;
import com.solrinix.detect.debug.BasicShotDetector;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Base class for game modes dealing directly with a score.
 */
public abstract class ScoreGameActivity extends TargetActivity {
    private static final String TAG = "iTarget::ScoreGame";

    /**
     * A layout may omit the statePlaying view, so initializePlayingMenu and onGameStateStarted
     * check this field for null before use.
     */
    protected BullseyePlayingView playingView;
    private TextView shotScore;
    private TextView finalScore;
    private TextView finalShots;
    private TextView finalDistance;
    private TextView lastScore;
    private TextView giantScore;

    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on the main looper.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        initializeText();
        initializePlayingMenu();
    }

    private void initializePlayingMenu() {
        playingView = findViewById(R.id.statePlaying);

        if (playingView != null) {
            playingView.setListener(new BullseyePlayingView.PlayingViewListener() {
                @Override
                public void onQuitButtonPressed() {
                    // With at least one recorded shot, quitting freezes the overlay and then moves
                    // to OVER so the final totals are shown. With no shots there is nothing to
                    // report, so it goes straight back to SETUP.
                    if (getGameInstance().getShotCount() > 0) {
                        Log.i(TAG, "Quit pressed");
                        // The freeze is posted rather than run inline, so it starts only after the
                        // current button callback has returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                freezeOverlay.freeze(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG, "Freeze is setting to over");
                                        setState(GameStateMachine.GameState.OVER);
                                    }
                                });
                            }
                        });
                    } else {
                        setState(GameStateMachine.GameState.SETUP);
                    }
                }

                @Override
                public void onCompleteButtonPressed() {
                    setState(GameStateMachine.GameState.SETUP);
                }
            });
        }
    }

    private void initializeText() {
        shotScore = findViewById(R.id.shot_score);

        finalScore = findViewById(R.id.finalScore);
        finalShots = findViewById(R.id.finalShots);
        finalDistance = findViewById(R.id.finalDistance);

        lastScore = findViewById(R.id.lastScore);
        giantScore = findViewById(R.id.giantScore);
    }

    @Override
    protected void onCameraViewMultiplexerCreated(CameraViewMultiplexer cameraViewMultiplexer) {
        CalibrationSettings settings = CalibrationSettings.load(this);

        ShotDetector shotDetector;

        // The second argument is the calibrated shot cooldown. The shot detector reports shots to
        // this activity through setListener, and the dot detector feeds it through setShotDetector
        // below.
        shotDetector = new BasicShotDetector(1000L, settings.getShotCooldown());

        shotDetector.setListener(this);

        DotDetector dotDetector = new BaseDotDetector(CalibrationSettings.load(this));
        dotDetector.setShotDetector(shotDetector);

        cameraViewMultiplexer.add(dotDetector.getCameraViewListener());
    }

    @Override
    protected void onGameStateStarted(GameStateMachine.GameState gameState) {
        super.onGameStateStarted(gameState);

        switch (gameState) {
            case OVER: {
                View gameOverView = findViewById(R.id.stateOver);
                if (gameOverView != null) {
                    gameOverView.setVisibility(View.VISIBLE);
                    if (finalShots != null) {
                        // The totals are read from the game instance when OVER starts, so they
                        // include every shot recorded before the quit.
                        finalShots.setText(String.valueOf(getGameInstance().getShotCount()));
                    }
                    if (finalScore != null) {
                        finalScore.setText(String.valueOf(getGameInstance().getScore()));
                    }
                    if (finalDistance != null) {
                        // For example, a stored distance of 10 is shown as "DISTANCE 10ft".
                        finalDistance.setText("DISTANCE " + getSettings().getDistance() + "ft");
                    }
                }
                break;
            }
            case PLAYING:
                if (playingView != null) {
                    playingView.setVisibility(View.VISIBLE);
                    // The counters on the playing view are reset to zero at the start of each
                    // round. The previous round's last score stays hidden until a new shot lands.
                    playingView.setScore(0);
                    playingView.setShotCount(0);
                    if (lastScore != null) {
                        lastScore.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case SETUP: {
                View setupView = findViewById(R.id.stateSetup);
                if (setupView != null) {
                    setupView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    protected void onShotScored(int bulletScore) {
        // The shot is added before updateScore, so the count and total read there already include
        // it; the second ShotInstance field is passed as 0L.
        getGameInstance().add(new GameInstance.ShotInstance(bulletScore, 0L));
        updateScore(bulletScore);
    }

    protected void updateScore(final int bulletScore) {
        // Shots arrive through the detector callbacks, so every view update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playingView.setShotCount(getGameInstance().getShotCount());
                playingView.setScore(getGameInstance().getScore());

                if (shotScore != null) {
                    shotScore.setText(String.valueOf(bulletScore));
                }
                if (lastScore != null) {
                    lastScore.setVisibility(View.VISIBLE);
                    lastScore.setText(String.valueOf(bulletScore));
                }

                // The giant flash needs both this class's shouldFlashScore hook and the user's
                // setting, and it lasts getFreezeDuration.
                if (shouldFlashScore() && getSettings().shouldFlashScore()) {
                    giantScore.setText(String.valueOf(bulletScore));
                    flashView(giantScore, getFreezeDuration());
                }
            }
        });
    }

    /**
     * Subclasses override this to suppress the giant score flash regardless of the user's setting.
     */
    protected boolean shouldFlashScore() {
        return true;
    }

    protected int evaluateShot(Point point) {
        return getTargetEvaluator().evaluate(getTarget(), point);
    }

    @Override
    protected void onValidShot(Mat sourceImage, Point point) {
        int bulletScore = evaluateShot(point);
        // A negative evaluation is logged and skipped, so it never reaches the game instance or
        // the counters. A score of zero is still recorded as a shot.
        if (bulletScore < 0) {
            Log.i(TAG, "onValidShot evaluation=" + bulletScore);
            return;
        }

        onShotScored(bulletScore);
    }
}
