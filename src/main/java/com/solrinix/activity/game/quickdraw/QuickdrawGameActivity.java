/*
 * Runs a quick-draw round: after play starts, a delayed cue flashes the screen and plays a tone,
 * and allowShot() reports true only from that cue until the next shot is scored. Each scored shot
 * records the time from flash to hit and updates both log views, the score and an optional large
 * time readout. It then either schedules the next cue after the re-holster delay plus up to four
 * random seconds or, when the shots run out, freezes the overlay and ends the game. The sound pool
 * exists only between onResume and onPause, and screenshots get the shot table drawn beside them.
 */
package com.solrinix.activity.game.quickdraw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrinix.R;
import com.solrinix.activity.ScoreGameActivity;
import com.solrinix.activity.game.GameInstance;
import com.solrinix.activity.game.GameStateMachine;
import com.solrinix.activity.game.quickdraw.views.QuickdrawLogView;

import java.util.List;

public class QuickdrawGameActivity extends ScoreGameActivity {

    private final String TAG = "iTarget::Bullseye";

    private View flash;
    private Handler handler;
    private Runnable nextShot;
    /**
     * Volatile so that a read through allowShot() sees the latest write from the cue runnable,
     * onShotScored or cancelShot.
     */
    private volatile boolean allowShot;
    private int remainingShots;
    private SoundPool soundPool;
    private int toneSound;
    private long shotTime;
    private long shotDuration;
    /**
     * Set in showFlash; onShotScored subtracts it from the hit time, so a flash at 10000 ms and a
     * hit at 10420 ms log a 420 ms draw.
     */
    private long flashShowTime;
    private TextView giantTime;

    @Override
    protected long getFreezeDuration() {
        // Also used as the length of the large time readout's flash in showTime.
        return 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flash = findViewById(R.id.flash);

        handler = new Handler();

        // Fires the cue; allowShot() returns this flag, so shots are reported as allowed only from
        // this point.
        nextShot = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Shoot! [" + remainingShots + "]");
                allowShot = true;
                showFlash();
                playTone();
            }
        };
        giantTime = findViewById(R.id.giantTime);
    }

    private void playTone() {
        // The pool is null outside the window from onResume to onPause, so a cue that fires while
        // paused stays silent.
        if (soundPool != null) {
            soundPool.play(toneSound, 1, 1, 0, 0, 1);
        }
    }

    private void showFlash() {
        // Stamped as the flash starts, so the measured duration counts from the cue.
        flashShowTime = System.currentTimeMillis();
        flashView(flash, 64);
    }

    private void hideFlash() {
        if (flash!= null) {
            flash.setVisibility(View.INVISIBLE);
            flash.clearAnimation();
        }
    }

    @Override
    protected void onShotScored(int score) {
        shotTime = System.currentTimeMillis();
        shotDuration = shotTime - flashShowTime;
        Log.i(TAG, "Evaluating shot, duration=" + shotDuration);
        // Pre-decrement: with a count of 3, the third scored shot brings it to 0 and ends the
        // round; otherwise the next cue waits the re-holster delay plus 0 to 4 s.
        if (--remainingShots == 0) {
            Log.i(TAG, "Out of shots!");
            // Reveal scores.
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
            Log.i(TAG, remainingShots + " remaining");
            scheduleShot(settings.getReholsterDelay(), true);
        }
        // Closes the window, so allowShot() refuses any further hit until the next cue.
        allowShot = false;

        // Recorded before updateLog so both log views include this shot.
        getGameInstance().add(new GameInstance.ShotInstance(score, shotDuration));

        updateLog();

        updateScore(score);

        showTime();
    }

    private void updateLog() {
        // The playing screen and the game-over screen each hold a log, and both are refreshed, so
        // the game-over log is current when the state changes.
        QuickdrawLogView log = findViewById(R.id.quickdraw_log_view);
        log.update(getGameInstance());
        log = findViewById(R.id.quickdraw_log_view_gameover);
        log.update(getGameInstance());
    }

    private void showTime() {
        if (!getSettings().shouldFlashScore()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Seconds with two decimals: 1234 ms shows as 1.23.
                giantTime.setText(String.format("%.02f", shotDuration / 1000f));
                flashView(giantTime, getFreezeDuration());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pool must be null here and is created here; onPause checks the reverse, so the two
        // calls have to alternate or an exception is thrown.
        if (soundPool != null) throw new IllegalStateException();
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 1);
        toneSound = soundPool.load(this, R.raw.quickdraw_sound, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (soundPool == null) throw new IllegalStateException();
        soundPool.unload(toneSound);
        soundPool.release();
        soundPool = null;
    }

    @Override
    protected boolean allowShot() {
        return allowShot;
    }

    @Override
    protected void onGameStateStarted(GameStateMachine.GameState newState) {
        super.onGameStateStarted(newState);
        // Every state change drops any pending cue and hides the flash, so no cue fires into a new
        // state; only PLAYING starts a new round.
        cancelShot();
        hideFlash();
        updateLog();

        if (newState == GameStateMachine.GameState.PLAYING) {
            remainingShots = settings.getQuickdrawShotCount();
            // The first cue comes a fixed 5 s after the round starts, with no random extra.
            scheduleShot(5, false);
        }
    }

    private void cancelShot() {
        allowShot = false;
        if (handler != null) handler.removeCallbacks(nextShot);
    }

    private void scheduleShot(int seconds, boolean addRandomness) {
        // Example: 3 s with randomness and Math.random() at 0.5 gives 3000 + 2000 = 5000 ms;
        // without randomness the delay is exactly seconds × 1000.
        long delay = seconds* 1000 + (addRandomness ? Math.round(Math.random() * 4000) : 0);
        Log.i(TAG, "Scheduling a shot for " + seconds + "seconds, adjusted to " + delay + "ms");

        // Removing any pending cue first keeps at most one nextShot queued.
        cancelShot();
        handler.postDelayed(nextShot, delay);
    }

    @Override
    protected Class<? extends Activity> getSettingsActivity() {
        return QuickdrawSettingsActivity.class;
    }

    @Override
    protected int getContentView() {
        return R.layout.game_quickdraw;
    }

    @Override
    protected int getDefaultTargetOverlayResourceIndex() {
        return 1;
    }

    @Override
    protected boolean adjustForBallisticOffset() {
        return true;
    }

    @Override
    protected Bitmap postProcessScreenshot(Bitmap bitmap) {
        Bitmap out;
        try {
            // Twice as wide: the screenshot fills the left half, and the shot table is drawn in
            // the right half over a black background.
            final Bitmap wide = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight(), bitmap.getConfig());
            out = wide;
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(36);
            final Canvas canvas = new Canvas(wide);
            Paint bg = new Paint();
            bg.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0, 0, wide.getWidth(), wide.getHeight()), bg);
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            // Columns sit at fixed fractions of the original width; for a width of 400 px they
            // fall at x = 420, 620 and 720 for shot number, time and score.
            int hmargin = (int) (1.05f * bitmap.getWidth());
            int hmargin2 = (int) (1.55f * bitmap.getWidth());
            int hmargin3 = (int) (1.8f * bitmap.getWidth());
            // Baseline of the first row: 36 + 3.6 truncates to 39, and each later row moves down
            // (int) 39.6 = 39 px.
            int vmargin = (int) (p.getTextSize() + 0.1f * p.getTextSize());
            List<GameInstance.ShotInstance> shots = getGameInstance().getShotInstances();
            int ct = shots.size();
            for (int i = 0; i < ct; ++i) {
                canvas.drawText(String.valueOf(i + 1), hmargin, vmargin, p);
                GameInstance.ShotInstance shot = shots.get(i);
                canvas.drawText(String.format("%.2fs", shot.duration / 1000f), hmargin2, vmargin, p);
                canvas.drawText(String.valueOf(shot.score), hmargin3, vmargin, p);
                vmargin += (int) (p.getTextSize() * 1.1f);
            }
        } finally {
            // The input bitmap is recycled even if drawing fails, so callers must use only the
            // returned bitmap.
            bitmap.recycle();
        }
        return out;
    }
}
