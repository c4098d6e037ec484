/*
 * Logs the reported dot position and plays a bundled shot sound each time a shot is reported.
 */
package com.solrinix.detect.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.solrinix.R;
import com.solrinix.detect.ShotDetectorListener;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class BaseShotDetectorListener implements ShotDetectorListener {

    // Fields
    private static final String TAG = "iTarget";

    // Initialization
    public BaseShotDetectorListener(Context context) {
        // The soundPool field initializer runs before this body; SoundPool loads asynchronously,
        // so a play call before loading finishes can be silent.
        this.soundId = this.soundPool.load(context, R.raw.shot, 1);
    }

    // SoundPool

    private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    /**
     * ID returned by load and reused for every play call.
     */
    private int soundId;

    @Override
    public void onShot(Mat sourceImage, Point dotPosition) {
        Log.i(TAG, "onShot(" + dotPosition + ")");
        // Full volume on both channels, priority 1, no loop, normal playback rate.
        this.soundPool.play(this.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
