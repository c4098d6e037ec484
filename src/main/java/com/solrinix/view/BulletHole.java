/*
 * Draws randomly chosen bullet-hole images onto a transparent overlay bitmap shown above the
 * camera image, and can play a shot sound with each hole. The ten hole images are decoded once in
 * the constructor. The overlay bitmap and its canvas are created on the first add, sized to the
 * overlay view, and reused until clear wipes them. Each change reaches the ImageView through
 * runOnUiThread, so the view is only updated on the UI thread. The sound pool exists only between
 * onResume and onPause, which must alternate, and dispose ends use of the instance.
 */
package com.solrinix.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.ImageView;

import com.solrinix.R;
import com.solrinix.activity.game.GameSpaceCalculator;

import java.util.Random;

import org.opencv.core.Point;

public class BulletHole {
    /**
     * Fraction of the canvas width used as each hole's half-size: on a 1080-pixel-wide overlay,
     * round(1080/30) = 36, so a hole fills a 72×72 square.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final float SIZE = 1 / 30.0f;
    /**
     * For every shot, draw picks one of these images at random, and dispose recycles all of them.
     */
    private final Bitmap bulletBitmap[] = new Bitmap[10];
    private final Activity activity;
    private final GameSpaceCalculator gameSpace;
    private final ImageView overlayView;
    /**
     * Stays null until the first add, which clear and dispose check for.
     */
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private boolean disposed;
    /**
     * Non-null only between onResume and onPause; playSound relies on it being set, so sound must
     * not be requested while paused.
     */
    private SoundPool soundPool;
    private int shotSound;

    /**
     * Instantiate a new bullet hole.
     *
     * @param activity  The parent activity.
     * @param gameSpace The GameSpaceCalculator instance.
     */
    public BulletHole(Activity activity, GameSpaceCalculator gameSpace) {
        this.activity = activity;
        this.gameSpace = gameSpace;

        Resources resources = activity.getResources();
        bulletBitmap[0] = BitmapFactory.decodeResource(resources, R.raw.hole0);
        bulletBitmap[1] = BitmapFactory.decodeResource(resources, R.raw.hole1);
        bulletBitmap[2] = BitmapFactory.decodeResource(resources, R.raw.hole2);
        bulletBitmap[3] = BitmapFactory.decodeResource(resources, R.raw.hole3);
        bulletBitmap[4] = BitmapFactory.decodeResource(resources, R.raw.hole4);
        bulletBitmap[5] = BitmapFactory.decodeResource(resources, R.raw.hole5);
        bulletBitmap[6] = BitmapFactory.decodeResource(resources, R.raw.hole6);
        bulletBitmap[7] = BitmapFactory.decodeResource(resources, R.raw.hole7);
        bulletBitmap[8] = BitmapFactory.decodeResource(resources, R.raw.hole8);
        bulletBitmap[9] = BitmapFactory.decodeResource(resources, R.raw.hole9);

        overlayView = activity.findViewById(R.id.camera_overlay);
    }

    /**
     * Add a new bullet hole to the display.
     *
     * @param point     The point to add the hole.
     * @param playSound Play the sound, if true, else, don't.
     * @throws IllegalStateException If this has been disposed.
     */
    public void add(Point point, boolean playSound) {
        if (disposed) {
            throw new IllegalStateException();
        }

        // The view's size is read only on the first shot, so the view must be laid out by then;
        // createBitmap rejects a zero width or height.
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(
                    overlayView.getWidth(),
                    overlayView.getHeight(), Bitmap.Config.ARGB_4444);
            overlayCanvas = new Canvas(overlayBitmap);
            // Starts fully transparent so only the drawn holes cover the camera image.
            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // The game-space point is converted to overlay screen coordinates before drawing.
        draw(overlayCanvas, gameSpace.toScreen(point));

        // Handing the same bitmap to the view again on the UI thread is how the newly drawn hole
        // is shown.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                overlayView.setImageBitmap(overlayBitmap);
            }
        });

        if (playSound) {
            playSound();
        }
    }

    /**
     * The activity is pausing.
     *
     * @throws IllegalStateException If the sound pool is already destroyed.
     */
    public void onPause() {
        if (soundPool == null) {
            throw new IllegalStateException();
        }

        // Setting the pool to null afterward lets onResume build a fresh one, and makes a second
        // onPause throw.
        soundPool.unload(shotSound);
        soundPool.release();
        soundPool = null;
    }

    /**
     * The activity is resuming.
     *
     * @throws IllegalStateException If the sound pool is not destroyed.
     */
    public void onResume() {
        if (soundPool != null) {
            throw new IllegalStateException();
        }

        // The pool allows up to 16 simultaneous streams, so rapid shots can overlap; load is
        // asynchronous, so a shot fired right after resuming may be silent.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 1);
        shotSound = soundPool.load(activity, R.raw.shot, 1);
    }

    /**
     * Bullet hole will no longer be used. Same instance can't be used again.
     *
     * @throws IllegalStateException If this has been disposed.
     */
    public void dispose() {
        if (disposed) {
            throw new IllegalStateException();
        }

        // The sound pool is left alone here; onPause releases it. After this, the flag makes add,
        // draw and playSound throw.
        for (Bitmap bitmap : bulletBitmap) {
            bitmap.recycle();
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }

        disposed = true;
    }

    /**
     * Clear the last round of bullet holes.
     */
    public void clear() {
        // Without an overlay nothing has been drawn yet, so there is nothing to clear.
        if (overlayBitmap != null) {
            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    overlayView.setImageBitmap(overlayBitmap);
                }
            });
        }
    }

    private void draw(Canvas canvas, Point screenSpace) {
        if (disposed) {
            throw new IllegalStateException();
        }

        // Choosing a new random index on each call means successive holes need not match.
        Bitmap bitmap = bulletBitmap[new Random().nextInt(bulletBitmap.length)];
        int radius = Math.round(SIZE * canvas.getWidth());
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The destination square is centered on the point: at (500, 300) with radius 36 it spans
        // (464, 264) to (536, 336).
        Rect dst = new Rect(
                (int) screenSpace.x - radius, (int) screenSpace.y - radius,
                (int) screenSpace.x + radius, (int) screenSpace.y + radius);
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    private void playSound() {
        if (disposed) {
            throw new IllegalStateException();
        }

        // Full volume on both channels, priority 0, no looping, normal playback rate.
        soundPool.play(shotSound, 1, 1, 0, 0, 1);
    }
}
