/*
 * Runs a timed reaction game in which, after a delay, a random number from 1 to 5 is shown,
 * announced with a sound and counted down, and the player must hit the matching scoring zone
 * before time runs out. The `nextShot` and `loseGame` runnables are posted on one shared
 * `Handler`. A correct hit records a shot and schedules the next round, while a miss, a wrong zone
 * or a timeout runs `loseGame`. The `allowShot` flag is what `allowShot()` reports. The
 * `SoundPool` exists only between `onResume` and `onPause`, so those calls must alternate.
 */
package com.solrinix.activity.game.highscore;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrinix.R;
import com.solrinix.activity.ScoreGameActivity;
import com.solrinix.activity.game.GameInstance;
import com.solrinix.activity.game.GameStateMachine;

import java.util.Random;

public class HighscoreGameActivity extends ScoreGameActivity {

    private static final String TAG = "iTarget::Bullseye";

    /**
     * Sizes the sound table and bounds `pickRandomTarget`; index 0..4 is shown and scored as 1..5.
     */
    private final static int TARGET_COUNT = 5;
    private int[]                  targetSound      = new int[TARGET_COUNT];
    private SoundPool              soundPool;
    private TextView               shotCountdown;
    private TextView               gameOver;
    private Handler                handler;
    private int                    targetIndex;
    /**
     * Volatile so that a write made by a posted runnable is seen by `allowShot()` when it is read
     * from another thread.
     */
    private volatile boolean       allowShot;
    private Runnable               nextShot;
    private Runnable               loseGame;
    private CountDownTimer         countDownTimer;
    private TextView               selectedTarget;
    /**
     * Kept as a single instance so `showGameOver` can remove a pending run before reposting it.
     */
    private Runnable               hideGameOver     = new Runnable() {

        @Override
        public void run() {
            hideGameOver();
        }
    };

    /**
     * Returns 0 to 4 inclusive, using a fresh `Random` on each call.
     */
    private int pickRandomTarget() {
        Random random = new Random();
        return random.nextInt(TARGET_COUNT);
    }

    /**
     * Hard mode shortens the window as shots accumulate; with 7 shots it gives 2000 ms, and with
     * 15 or more it gives 1000 ms. Easy mode always gives 5000 ms.
     */
    private long getShotDuration() {
        long duration;
        if (settings.isHighscoreHard()) {
            int shotCount = getGameInstance().getShotCount();
            duration = shotCount < 5 ? 3000
                    : shotCount < 10 ? 2000 : shotCount < 15 ? 1500 : 1000;
        } else {
            duration = 5000;
        }
        return duration;
    }

    @Override
    protected long getFreezeDuration() {
        return 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedTarget = findViewById(R.id.selectedTarget);
        shotCountdown = findViewById(R.id.shot_countdown);
        gameOver = findViewById(R.id.game_over_text);

        handler = new Handler();
        // Shows and announces the target before opening `allowShot`, then posts the timeout with
        // the same duration as the visible countdown.
        nextShot = new Runnable() {
            @Override
            public void run() {
                final long duration = getShotDuration();
                targetIndex = pickRandomTarget();
                Log.i(TAG, "Shoot! duration=" + duration + " targetIndex="
                        + targetIndex);
                startCountdown(duration);
                showTarget(targetIndex, duration);
                playTargetSound(targetIndex);
                allowShot = true;
                scheduleLoss(duration);
            }
        };
        // After at least one recorded shot, waits 500 ms, freezes the overlay and then ends the
        // game. With no shots it returns to `SETUP` instead. The game-over text is shown in both
        // cases.
        loseGame = new Runnable() {
            @Override
            public void run() {
                // Removes any pending timeout, so that running this from `onShotScored` does not
                // leave a second loss queued.
                cancelShot();
                Log.i(TAG, "Lose!");
                allowShot = false;
                if (getGameInstance().getShotCount() > 0) {
                    Log.i(TAG, "Game Over");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            freezeOverlay.freeze(new Runnable() {
                                @Override
                                public void run() {
                                    setState(GameStateMachine.GameState.OVER);
                                }
                            });
                        }
                    }, 500);

                } else {
                    Log.i(TAG, "No shots made");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setState(GameStateMachine.GameState.SETUP);
                        }
                    });

                }
                showGameOver();
            }
        };
    }

    /**
     * Throws while paused, because the pool only exists between `onResume` and `onPause`.
     */
    private void playTargetSound(int index) {
        if (soundPool == null) {
            throw new IllegalStateException();
        } else {
            soundPool.play(targetSound[index], 1, 1, 0, 0, 1);
        }
    }

    private void startCountdown(final long duration) {
        Log.i(TAG, "Starting countdown");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, 1500 ms is first shown as "1.5".
                shotCountdown.setText(String.format("%.1f", duration / 1000f));
                shotCountdown.setVisibility(View.VISIBLE);
                // Cancels any earlier timer so that only one timer writes to the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, matching the one-decimal display.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        shotCountdown.setText(String.format("%.1f",
                                millisUntilFinished / 1000f));
                    }

                    @Override
                    public void onFinish() {
                        shotCountdown.setVisibility(View.INVISIBLE);
                        countDownTimer = null;
                    }
                }.start();

            }
        });
    }

    private long flashShowTime;

    private void showTarget(final int target, final long duration) {
        flashShowTime = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows index + 1, which is the value `onShotScored` compares the bullet score
                // with.
                selectedTarget.setText(String.valueOf(target + 1));
                flashView(selectedTarget, duration);
            }
        });
    }

    private void hideGameOver() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (gameOver != null) {
                    gameOver.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void showGameOver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameOver.setVisibility(View.VISIBLE);
            }

        });
        // Removing the pending hide first restarts the 3 s window on repeated calls instead of
        // stacking hides.
        handler.removeCallbacks(hideGameOver);
        handler.postDelayed(hideGameOver, 3000);
    }

    private void hideFlash() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedTarget != null) {
                    selectedTarget.setVisibility(View.INVISIBLE);
                    selectedTarget.clearAnimation();
                }
            }
        });
    }

    /**
     * A hit scores only when `bulletScore` equals `targetIndex + 1`; for example, `targetIndex` 2
     * needs a score of 3. A correct hit adds one shot and schedules the next round. Any other
     * score, including 0, runs `loseGame` directly on the calling thread.
     */
    @Override
    protected void onShotScored(int bulletScore) {
        allowShot = false;
        Log.i(TAG, "Evaluating shot, bulletScore=" + bulletScore
                + " targetIndex=" + targetIndex);
        hideFlash();
        if (bulletScore > 0) {
            Log.i(TAG, "Hit scheduling the next shot");
            if (bulletScore == targetIndex + 1) {
                Log.i(TAG, "Perfect, next target");
                getGameInstance().add(
                        new GameInstance.ShotInstance(1, 0));
                updateScore(getGameInstance().getScore());
                // The delay is the reholster delay in seconds plus a random extra of 0 to 4 s.
                scheduleShot(settings.getReholsterDelay(), true);
            } else {
                Log.i(TAG, "Wrong target");
                loseGame.run();
            }
        } else {
            Log.i(TAG, "Missed!");
            loseGame.run();
        }
        // Runs after either branch, so the countdown is stopped whether the game continues or
        // ends.
        hideShotCountdown();
    }

    public void onResume() {
        super.onResume();
        if (this.soundPool != null) {
            throw new IllegalStateException();
        }
        // The sound IDs are stored in index order, so `targetSound[i]` is the sound for target i +
        // 1.
        this.soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 1);

        targetSound[0] = soundPool.load(this, R.raw.highscore_target_1, 1);
        targetSound[1] = soundPool.load(this, R.raw.highscore_target_2, 1);
        targetSound[2] = soundPool.load(this, R.raw.highscore_target_3, 1);
        targetSound[3] = soundPool.load(this, R.raw.highscore_target_4, 1);
        targetSound[4] = soundPool.load(this, R.raw.highscore_target_5, 1);
    }

    /**
     * Unloads each target sound and then releases the pool, so the next `onResume` can create a
     * fresh one.
     */
    public void onPause() {
        super.onPause();
        if (this.soundPool == null) {
            throw new IllegalStateException();
        } else {
            for (int soundId : targetSound) {
                soundPool.unload(soundId);
            }
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    @Override
    protected boolean allowShot() {
        return allowShot;
    }

    /**
     * Every state change clears pending rounds, the target flash and the countdown. Entering
     * `PLAYING` posts the first round after a fixed 5 s with no random extra.
     */
    protected void onGameStateStarted(GameStateMachine.GameState gameState) {
        super.onGameStateStarted(gameState);
        cancelShot();
        hideFlash();
        hideShotCountdown();
        if (gameState == GameStateMachine.GameState.PLAYING) {
            scheduleShot(5, false);
            hideGameOver();
        }
    }

    /**
     * Cancels the timer on the calling thread and hides the label on the UI thread.
     */
    private void hideShotCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (shotCountdown != null) {
                    shotCountdown.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void cancelShot() {
        allowShot = false;
        if (handler != null) {
            handler.removeCallbacks(nextShot);
            handler.removeCallbacks(loseGame);
        }
    }

    /**
     * For example, `seconds` 2 with `randomize` gives 2000 ms plus 0 to 4000 ms. Calling
     * `cancelShot` first keeps at most one round pending and keeps shots closed until it fires.
     */
    private void scheduleShot(int seconds, boolean randomize) {
        long delay = ((seconds * 1000) + (randomize ? Math
                .round(Math.random() * 4000) : 0));
        Log.i(TAG, "Scheduling a shot for " + seconds + "seconds, adjusted to "
                + delay + "ms");
        cancelShot();
        handler.postDelayed(nextShot, delay);
    }

    /**
     * Cleared by `cancelShot` whenever a shot is scored or a new round is scheduled.
     */
    private void scheduleLoss(long time) {
        Log.i(TAG, "Scheduling lose for time=" + time);
        handler.postDelayed(loseGame, time);
    }

    @Override
    protected Class<? extends Activity> getSettingsActivity() {
        return HighscoreSettingsActivity.class;
    }

    @Override
    protected int getContentView() {
        return R.layout.game_highscore;
    }

    @Override
    protected int getDefaultTargetOverlayResourceIndex() {
        return 2;
    }

    @Override
    protected boolean adjustForBallisticOffset() {
        return true;
    }

    @Override
    protected boolean shouldFlashScore() {
        return false;
    }
}
