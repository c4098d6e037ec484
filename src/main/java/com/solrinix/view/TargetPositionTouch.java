package com.solrinix.view;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.CameraBridgeViewBase;

/**
 * The first finger down sets the target centre, and a second finger sets the radius by its
 * distance from that centre. Further fingers are ignored.
 */
public class TargetPositionTouch {
    private static final String TAG = "iTarget::TargetPos";

    /**
     * Adds the target position listener.
     *
     * @param cameraView The view that will receive the target touch events.
     * @param listener   The listener that will be notified when the position
     *                   of the target is changed.
     */
    public static void add(final CameraBridgeViewBase cameraView,
                           final TargetPositionTouchListener listener) {
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            // -1 means no pointer is held in that slot.
            private int firstPointerId = -1;
            private int secondPointerId = -1;
            private float centerX;
            private float centerY;

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                // The action index names the pointer that went down or up; for MOVE it is 0 and is
                // not used.
                int myPointerId = event.getPointerId(event.getActionIndex());
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (firstPointerId == -1) {
                            Log.i(TAG, "Pointer down, showing the target");
                            firstPointerId = myPointerId;
                        } else if (secondPointerId == -1) {
                            Log.i(TAG, "Second pointer down, start the scaling");
                            secondPointerId = myPointerId;
                            listener.onScalingStarted();
                            // Returns before the loop below, so no radius is reported until the
                            // next move.
                            return true;
                        } else {
                            Log.i(TAG, "Unknown pointer down, ignore");
                            return false;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting the first finger frees both slots. A second finger lifted
                        // afterwards then matches neither slot and returns false.
                        if (myPointerId == firstPointerId) {
                            Log.i(TAG, "Pointer up, hiding the target, releasing both");
                            listener.onHideTarget();
                            firstPointerId = secondPointerId = -1;
                        } else if (myPointerId == secondPointerId) {
                            Log.i(TAG, "Second pointer up, stop scaling");
                            secondPointerId = -1;
                            return true;
                        } else {
                            return false;
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        // The gesture was taken away, so both slots are freed as on the last up.
                        listener.onHideTarget();
                        firstPointerId = secondPointerId = -1;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moves fall through to the loop below, which reports the new position and
                        // radius.
                        break;

                    default:
                        return false;
                }

                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    int pointerId = event.getPointerId(i);
                    float x = event.getX(i);
                    float y = event.getY(i);
                    // The radius uses the centre stored so far. If the second pointer comes before
                    // the first in this event, the previous centre is used.
                    if (pointerId == firstPointerId) {
                        centerX = x;
                        centerY = y;
                        listener.onPositionChanged(centerX, centerY);
                    } else if (pointerId == secondPointerId) {
                        // At least 1 pixel. For example, a centre at (100,100) and a finger at
                        // (130,140) give 50; with a draw scale of 2, 25 is reported.
                        double radius = Math.max(1, Math.sqrt(Math.pow(x - centerX, 2) +
                                Math.pow(y - centerY, 2)));
                        listener.onRadiusChanged((float) (radius / cameraView.getDrawScaleX()));
                    }
                }
                return true;
            }
        });
    }

    /**
     * The interface client application must implement to listen to the user
     * events for positioning the target.
     */
    public interface TargetPositionTouchListener {
        /**
         * user has touched the display to re-position the target. Coordinates
         * are in display coordinates.
         *
         * @param centerX The X coordinate of the target center.
         * @param centerY The Y coordinate of the target center.
         */
        void onPositionChanged(float centerX, float centerY);

        /**
         * The user selects the outer edge, by touching the display using the
         * second pointer, then moving it around. The radius is the distance
         * divided by the view's draw scale.
         *
         * @param radius The new radius of the target.
         */
        void onRadiusChanged(float radius);

        /**
         * The user has started the scaling.
         */
        void onScalingStarted();

        /**
         * The target should be hidden, both pointers have been released.
         */
        void onHideTarget();
    }
}
