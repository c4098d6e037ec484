/*
 * Converts points between camera-image coordinates and screen coordinates.
 */
package com.solrinix.activity.game;

import org.opencv.core.Point;

public interface GameSpaceCalculator {
    Point toScreen(Point imagePoint);

    Point toImage(Point screenPoint);
}
