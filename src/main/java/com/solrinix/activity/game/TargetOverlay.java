/*
 * Draws a target image over the camera preview and moves or resizes it from touch gestures, saving
 * each change to CalibrationSettings. Screen touches are converted to image coordinates through
 * GameSpaceCalculator. Drags and pinches are applied relative to anchors recorded at the first
 * event of each gesture, and onHideTarget and onScalingStarted reset those anchors. setTarget
 * stores the new target, redraws it onto a transparent view-sized bitmap and posts that bitmap to
 * the UI thread. After dispose, getTarget and the listener methods throw IllegalStateException.
 */
package com.solrinix.activity.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.solrinix.R;
import com.solrinix.activity.TargetActivity;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.detect.target.Target;
import com.solrinix.view.TargetPositionTouch;

import org.opencv.core.Point;

public class TargetOverlay implements TargetPositionTouch.TargetPositionTouchListener {
    private static final String TAG = "iTarget";

    private final TargetActivity activity;
    private final GameSpaceCalculator gameSpace;

    private final ImageView targetOverlayView;
    /**
     * View-sized overlay bitmap, created on the first setTarget call. Its size is fixed from then
     * on.
     */
    private Bitmap targetOverlayBitmap;
    private Canvas targetOverlayCanvas;
    /**
     * Source image stretched onto the overlay at the target's position and size.
     */
    private Bitmap targetBitmap;

    private final CalibrationSettings settings;

    private Target target;

    /**
     * Drag anchors in image coordinates: touch point and target center at the drag's first event.
     * Null means no drag is under way.
     */
    private Point originalPoint;
    private Point originalTarget;
    /**
     * Pinch anchors: touch radius and target radius at the pinch's first event.
     */
    private Float originalRadius;
    private Double originalTargetRadius;

    private boolean disposed;

    public TargetOverlay(TargetActivity activity, GameSpaceCalculator gameSpace, CalibrationSettings settings, int targetResourceId) {
        this.activity = activity;
        this.gameSpace = gameSpace;
        this.settings = settings;
        targetBitmap = BitmapFactory.decodeResource(activity.getResources(), targetResourceId);
        targetOverlayView = activity.findViewById(R.id.target_overlay);
        // The initial target comes from the saved calibration, and nothing is drawn until the
        // first gesture calls setTarget.
        target = new Target(settings.getTargetCenter(), settings.getTargetRadius());

        Log.i(TAG, "Target loaded, " + target);
    }

    /**
     * Replaces the source image only. It is first drawn at the next setTarget.
     */
    public void setBitmapFromResource(int targetResourceId) {
        if (targetBitmap != null) {
            targetBitmap.recycle();
        }
        targetBitmap = BitmapFactory.decodeResource(activity.getResources(), targetResourceId);
    }

    @Override
    public void onHideTarget() {
        if (disposed) throw new IllegalStateException();

        // The canvas exists only after the first setTarget, so before that there is nothing to
        // clear.
        if (targetOverlayCanvas != null) {
            targetOverlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (targetOverlayView != null)
                        targetOverlayView.setImageBitmap(targetOverlayBitmap);
                }
            });
        }

        // Cleared so the next touch starts a new drag.
        originalPoint = null;
        originalTarget = null;
        originalRadius = null;
        originalTargetRadius = null;
    }

    @Override
    public void onPositionChanged(float x, float y) {
        if (disposed) throw new IllegalStateException();

        Point currentPosition = new Point(x, y);

        Point newPosition = gameSpace.toImage(currentPosition);

        // Image point for the screen's left edge at the camera view's bottom. Its x and y are the
        // upper bounds for the target center.
        Point lowerRightConstraint = gameSpace.toImage(new Point(0, activity.getCameraView().getHeight()));

        // The first event of a drag only records anchors. Later events move the target by the
        // offset from them. Example: anchor (100,50), target center (200,200), touch now (130,40)
        // gives offset (30,-10) and center (230,190), before clamping.
        if (originalPoint == null) {
            originalPoint = new Point(newPosition.x, newPosition.y);
            originalTarget = new Point(target.center.x, target.center.y);
        } else {
            Point diff = new Point(newPosition.x - originalPoint.x, newPosition.y - originalPoint.y);

            Point newTargetCenter = new Point(originalTarget.x + diff.x, originalTarget.y + diff.y);

            // Keeps each coordinate between 0 and the bound computed above. The radius is
            // unchanged.
            newTargetCenter.x = Math.min(lowerRightConstraint.x, Math.max(0, newTargetCenter.x));
            newTargetCenter.y = Math.min(lowerRightConstraint.y, Math.max(0, newTargetCenter.y));

            setTarget(new Target(newTargetCenter, target.radius));
        }
    }

    @Override
    public void onScalingStarted() {
        if (disposed) throw new IllegalStateException();

        // Cleared so the next onRadiusChanged records fresh anchors.
        originalRadius = null;
        originalTargetRadius = null;
    }

    @Override
    public void onRadiusChanged(float newRadius) {
        if (disposed) throw new IllegalStateException();

        // Scales from the pinch's start, not the previous event, so steps do not compound.
        // Example: anchors 100 and 40, newRadius 150 gives scale 1.5 and radius 60.
        if (originalRadius != null) {

            double scale = newRadius / originalRadius;
            setTarget(new Target(target.center, originalTargetRadius * scale));
        } else {
            // The first event of a pinch only records anchors.
            originalRadius = newRadius;
            originalTargetRadius = target.radius;
        }
    }

    public void dispose() {
        if (disposed) throw new IllegalStateException();

        // Only the source image is recycled here.
        disposed = true;

        if (targetBitmap != null) {
            targetBitmap.recycle();
            targetBitmap = null;
        }
    }

    public Target getTarget() {
        if (disposed) throw new IllegalStateException();
        return target;
    }

    private void setTarget(Target target) {
        this.target = target;

        // Saved to settings even when there is no overlay view to draw into.
        settings.setTargetCenter(target.center);
        settings.setTargetRadius(target.radius);

        if (targetOverlayView != null) {
            if (targetOverlayBitmap == null) {
                // ARGB_4444 keeps alpha, so cleared pixels stay transparent and the preview shows
                // through.
                targetOverlayBitmap = Bitmap.createBitmap(targetOverlayView.getWidth(), targetOverlayView.getHeight(), Bitmap.Config.ARGB_4444);
                targetOverlayCanvas = new Canvas(targetOverlayBitmap);
            }

            Point screenCenter = gameSpace.toScreen(target.center);

            targetOverlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // Converts the radius from image to screen pixels with the camera view's horizontal
            // draw scale. Radius 40 at scale 2.5 gives 100, so the image fills a 200 by 200 square
            // around the screen center.
            int radius = (int) (target.radius * activity.getCameraView().getDrawScaleX());

            Rect srcRect = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());

            Rect dstRect = new Rect((int) screenCenter.x - radius, (int) screenCenter.y - radius, (int) screenCenter.x + radius, (int) screenCenter.y + radius);

            targetOverlayCanvas.drawBitmap(targetBitmap, srcRect, dstRect, null);

            // The view is updated only on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    targetOverlayView.setImageBitmap(targetOverlayBitmap);
                }
            });
        }
    }
}
