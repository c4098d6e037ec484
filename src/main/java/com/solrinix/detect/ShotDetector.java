/*
 * Base for shot detectors, which are called in order: onStart with the dot detector and frame
 * size, then onFrame for each frame with a dot position, then onStopped. Subclasses report shots
 * through the listener set with setListener.
 */
package com.solrinix.detect;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

public abstract class ShotDetector {

    /**
     * Null until setListener is called, so a subclass notifying it before then would hit a null
     * reference.
     */
    protected ShotDetectorListener listener;

    public abstract void onStart( final DotDetector dotDetector, final Size size );

    public abstract void onFrame( final Mat frame, final Point dot );

    public abstract void onStopped();

    /**
     * @param listener listens for shot events
     */
    public final void setListener( final ShotDetectorListener listener ) {
        this.listener = listener;
    }

}
