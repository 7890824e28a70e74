/*
 * Moves a view in a straight line between two points given in absolute pixels. initialize resolves
 * the four stored values into fromX, toX, fromY and toY, and applyTransformation then interpolates
 * between them on each frame.
 */
package com.lorraro.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PositionAnimation extends Animation
{
  private int fromXType = ABSOLUTE;
  private float fromXValue = 0.0F;
  private int fromYType = ABSOLUTE;
  private float fromYValue = 0.0F;
  private float fromX;
  private float fromY;
  private int toXType = ABSOLUTE;
  private float toXValue = 0.0F;
  private int toYType = ABSOLUTE;
  private float toYValue = 0.0F;
  private float toX;
  private float toY;

  public PositionAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue)
  {
    this.fromXValue = fromXValue;
    this.toXValue = toXValue;
    this.fromYValue = fromYValue;
    this.toYValue = toYValue;
    // All four coordinates are ABSOLUTE, so resolveSize returns the values unchanged, whatever the
    // view or parent size.
    this.fromXType = ABSOLUTE;
    this.toXType = ABSOLUTE;
    this.fromYType = ABSOLUTE;
    this.toYType = ABSOLUTE;
  }

  /**
   * initialize must run before this, or the resolved coordinates are still zero and the view stays
   * at the origin.
   */
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation transformation)
  {
    float x = this.fromX;
    float y = this.fromY;
    // An axis whose start and end match is left at its start value instead of being interpolated.
    if (this.fromX != this.toX)
      x = this.fromX + (this.toX - this.fromX) * interpolatedTime;
    if (this.fromY != this.toY)
      y = this.fromY + (this.toY - this.fromY) * interpolatedTime;
    // The cast cuts off the fraction: going from 0 to 100 at time 0.333 gives 33.3, so the
    // translation is 33.
    transformation.getMatrix().setTranslate((int)x, (int)y);
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    this.fromX = resolveSize(this.fromXType, this.fromXValue, width, parentWidth);
    this.toX = resolveSize(this.toXType, this.toXValue, width, parentWidth);
    this.fromY = resolveSize(this.fromYType, this.fromYValue, height, parentHeight);
    this.toY = resolveSize(this.toYType, this.toYValue, height, parentHeight);
  }
}
