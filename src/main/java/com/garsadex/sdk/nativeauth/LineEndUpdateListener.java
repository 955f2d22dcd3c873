/*
 * Moves the end of one cell's line along a straight path as an animation runs, storing the point
 * in the cell state and redrawing each frame.
 */
package com.garsadex.sdk.nativeauth;

import android.animation.ValueAnimator;

public class LineEndUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final LockPatternView patternView;
  
  public final LockPatternView.CellState state;
  
  public final float startX;
  
  public final float endX;
  
  public final float startY;
  
  public final float endY;
  
  /**
   * Coordinates arrive in the order startX, endX, startY, endY, not as two points.
   */
  public LineEndUpdateListener(LockPatternView patternView, LockPatternView.CellState state, float startX, float endX, float startY, float endY) {
    this.patternView = patternView;
    this.state = state;
    this.startX = startX;
    this.endX = endX;
    this.startY = startY;
    this.endY = endY;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    float f = (Float) animator.getAnimatedValue();
    // This is linear interpolation by the animated value. With startX 100, endX 200 and value
    // 0.25, lineEndX = 100*0.75 + 200*0.25 = 125.
    this.state.lineEndX = this.startX * (1.0F - f) + this.endX * f;
    this.state.lineEndY = this.startY * (1.0F - f) + this.endY * f;
    this.patternView.invalidate();
  }
}
