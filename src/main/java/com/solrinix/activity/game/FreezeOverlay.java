/*
 * Freezes the camera preview by drawing a captured frame into a bitmap shown in an ImageView above
 * it. freeze() stores a listener; the next onCameraFrame call takes it, draws that frame with
 * freezeShot, then runs the listener on the UI thread and clears isFreezing. freezeShot converts
 * the Mat to a frame-sized bitmap and draws it through the camera view's render matrix onto a
 * view-sized bitmap. Both bitmaps are created on the first shot and reused. A positive duration
 * shows the overlay and then hides it when the timed animation ends.
 */
package com.solrinix.activity.game;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solrinix.R;
import com.solrinix.detect.CameraViewMultiplexer;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class FreezeOverlay implements CameraViewMultiplexer.CameraViewListener {
    private static final String TAG = "iTarget";

    private final Activity activity;
    private final GameStateMachine gameStateMachine;
    private final CameraBridgeViewBase cameraView;

    private final ImageView freezeView;

    /**
     * View-sized bitmap that the ImageView shows, drawn into through freezeCanvas.
     */
    private Bitmap freezeBitmap;

    private Canvas freezeCanvas;
    /**
     * Sized to the camera frame so Utils.matToBitmap, which needs matching sizes, can fill it.
     */
    private Bitmap freezeFrameBitmap;

    /**
     * Listener stored by freeze() and taken by the next camera frame.
     */
    private Runnable freeze;

    /**
     * Set when a freeze is scheduled and cleared only after its listener has run, so further
     * freeze() calls are ignored until then.
     */
    private boolean isFreezing;

    /**
     * Once set, clear() and dispose() throw IllegalStateException.
     */
    private boolean disposed;

    public FreezeOverlay(Activity activity, GameStateMachine gameStateMachine, CameraBridgeViewBase cameraView) {
        this.activity = activity;
        this.gameStateMachine = gameStateMachine;
        this.cameraView = cameraView;

        freezeView = activity.findViewById(R.id.freeze_overlay);
    }

    /**
     * Zeroes every pixel of the frozen image and shows the result. Does nothing before the first
     * freezeShot.
     */
    public void clear() {
        if (disposed) throw new IllegalStateException();

        if (freezeBitmap != null) {
            freezeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // The view is touched only on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    freezeView.setImageBitmap(freezeBitmap);
                }
            });
        }
    }

    public void dispose() {
        if (disposed) throw new IllegalStateException();

        if (freezeBitmap != null) {
            freezeBitmap.recycle();
            freezeBitmap = null;
        }

        disposed = true;
    }

    public void show() {
        // findViewById returns null when the layout lacks the id, so show and hide then do
        // nothing.
        if (freezeView != null) {
            freezeView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (freezeView != null) {
            freezeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draws sourceImage into the overlay. duration is in milliseconds, as ViewPropertyAnimator
     * uses.
     */
    public void freezeShot(Mat sourceImage, final long duration) {

        if (freezeBitmap == null) {
            // Sized from the view's current layout. A view not yet laid out has zero size, and
            // createBitmap rejects zero dimensions.
            freezeBitmap = Bitmap.createBitmap(freezeView.getWidth(), freezeView.getHeight(), Bitmap.Config.RGB_565);
            freezeCanvas = new Canvas(freezeBitmap);
        }

        if (freezeFrameBitmap == null) {
            // sourceImage must match these frame dimensions for matToBitmap.
            freezeFrameBitmap = Bitmap.createBitmap(cameraView.getFrameWidth(), cameraView.getFrameHeight(), Bitmap.Config.RGB_565);
        }

        Log.i(TAG, "freezeShot w=" + freezeView.getWidth() + " h=" + freezeView.getHeight());
        Log.i(TAG, "sourceImage w=" + sourceImage.cols() + " h=" + sourceImage.rows());
        Log.i(TAG, "cameraView w=" + cameraView.getFrameWidth() + " h=" + cameraView.getFrameHeight());

        Utils.matToBitmap(sourceImage, freezeFrameBitmap);

        // The render matrix maps frame pixels into the view-sized bitmap.
        freezeCanvas.drawBitmap(freezeFrameBitmap, cameraView.getRenderMatrix(), null);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set again, as clear() does, so the view shows the new frame. With a duration of
                // zero, as onCameraFrame passes, the view's visibility is left as it is.
                freezeView.setImageBitmap(freezeBitmap);
                if (duration > 0) {
                    freezeView.setVisibility(View.VISIBLE);
                    freezeView.clearAnimation();
                    // No property is animated, so the animation acts only as a timer of duration
                    // milliseconds whose end hides the overlay.
                    freezeView.animate()
                            .setDuration(duration)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The overlay is hidden only while PLAYING. If the state
                                    // changed during the animation, the frozen frame stays
                                    // visible.
                                    if (gameStateMachine.getGameState() == GameStateMachine.GameState.PLAYING) {
                                        freezeView.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            })
                            .start();
                }
            }
        });
    }

    @Override
    public void onCameraViewStarted(int width, int height) {

    }

    @Override
    public void onCameraViewStopped() {

    }

    @Override
    public void onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame, Mat output) {
        if (freeze != null) {
            // The listener is taken and the field cleared before drawing, so the next frame cannot
            // repeat the freeze.
            final Runnable freezeListener = freeze;
            freeze = null;
            // A duration of zero draws the frame without touching visibility.
            freezeShot(inputFrame.rgba(), 0L);

            Log.i(TAG, "Freeze is complete");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Running freezeListener");
                    freezeListener.run();
                    // Cleared after the listener runs, so a freeze() made inside the listener is
                    // still ignored.
                    isFreezing = false;
                }
            });
        }
    }

    public void freeze(Runnable runnable) {
        if (!isFreezing) {
            Log.i(TAG, "Scheduling the freeze");
            isFreezing = true;
            freeze = runnable;
        }
    }
}
