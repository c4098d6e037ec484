/*
 * A FrameLayout that, from each of its constructors, adds one camera view child: JavaCameraView
 * below API 21 and JavaCamera2View from API 21 on. The child fills the layout, starts hidden, and
 * carries the id R.id.camera_view so other code can look it up and make it visible.
 */
package org.opencv.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.opencv.R;

/**
 * This View will automatically select the appropriate java camera view, based
 * on the API version.
 */
public class AutoCameraView extends FrameLayout {
    @SuppressWarnings("WeakerAccess")
    public AutoCameraView(Context context) {
        super(context);
        initialize();
    }

    @SuppressWarnings("WeakerAccess")
    public AutoCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @SuppressWarnings("WeakerAccess")
    public AutoCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    @SuppressWarnings("WeakerAccess")
    public AutoCameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        CameraBridgeViewBase cameraView;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cameraView = new JavaCameraView(getContext(), 0);
        } else {
            cameraView = new JavaCamera2View(getContext(), 0);
        }
        cameraView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The view is added hidden, so it shows no camera image until other code changes its
        // visibility.
        cameraView.setVisibility(View.GONE);
        // A fixed id lets the child be found through findViewById even though it is created in
        // code rather than in a layout file.
        cameraView.setId(R.id.camera_view);
        addView(cameraView);
    }
}
