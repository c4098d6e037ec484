/*
 * Draws a full-height and full-width crosshair at one point into an off-screen bitmap sized to the
 * overlay ImageView, then shows that bitmap in the view. The point arrives in game coordinates and
 * is converted to screen coordinates through the GameSpaceCalculator. The bitmap is created on the
 * first set call, so the view must already be laid out with a nonzero size by then. After dispose,
 * both set and a second dispose throw IllegalStateException.
 */
package com.solrinix.activity.game.scoring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.solrinix.R;
import com.solrinix.activity.TargetActivity;
import com.solrinix.activity.game.GameSpaceCalculator;

import org.opencv.core.Point;

public class BallisticOverlay {

    private static final String TAG = "iTarget::BOverlay";

    private final TargetActivity activity;
    private final GameSpaceCalculator gameSpace;

    private Point point;

    private Bitmap bitmap;
    private Canvas canvas;
    private ImageView view;

    private boolean disposed;

    public BallisticOverlay( final TargetActivity activity, final GameSpaceCalculator gameSpace ) {
        this.activity = activity;
        this.gameSpace = gameSpace;
        this.view = activity.findViewById(R.id.ballistic_overlay);
    }

    public void set( final Point target, final Point point ) {
        if (disposed) {
            throw new IllegalStateException();
        }
        final Point screenTarget = gameSpace.toScreen(point);

        // Keeps a copy of the screen position last drawn.
        this.point = screenTarget.clone();

        if (bitmap == null) {
            // Sized once from the view; later size changes of the view do not resize it.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        // Clears every pixel to transparent so only the newest cross is visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawCross((float) screenTarget.x, (float) screenTarget.y, Color.RED);

        // Only the view update is posted to the UI thread; the drawing itself runs on the caller's
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }

    private void drawCross( final float x, final float y, final int color ) {
        final Paint paint = new Paint();
        // This is integer division before the float conversion. For example, a width of 1080 gives
        // 5; any width under 200 gives 0, which Paint draws as a hairline.
        final float crossWidth = canvas.getWidth() / 200;
        paint.setStrokeWidth(crossWidth);
        paint.setColor(color);

        canvas.drawLine(x, 0.0f, x, canvas.getHeight(), paint);
        canvas.drawLine(0.0f, y, canvas.getWidth(), y, paint);
    }

    public void dispose() {
        if (disposed) {
            throw new IllegalStateException();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Set after recycling, so no later set call can draw into the recycled bitmap.
        disposed = true;
    }

}
