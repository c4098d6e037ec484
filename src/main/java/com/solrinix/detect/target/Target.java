package com.solrinix.detect.target;

import org.opencv.core.Point;

/**
 * A target, represented by a center point and a radius.
 */
public class Target
{
  private static final String TAG = "iTarget::Target";

  /**
   * The point that denotes the center of the target
   */
  public final Point center;

  /**
   * The distance that represents a target radius. Defaults to 0.25 when not positive.
   */
  public final double radius;

  public Target(Point center, double radius)
  {
    this.center = center;

    // The caller's Point is modified in place: if either coordinate is NaN, both become 150.
    if (Double.isNaN(center.x) || Double.isNaN(center.y))
    {
      center.x = 150;
      center.y = 150;
    }
    // A zero, negative or NaN radius becomes 0.25.
    if (radius <= 0 || Double.isNaN(radius)) radius = 0.25;

    this.radius = radius;
  }

  @Override
  public String toString()
  {
    return "<Target x="+center.x+" y="+center.y+" r="+radius+"/>";
  }
}
