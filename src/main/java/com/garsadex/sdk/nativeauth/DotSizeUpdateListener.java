/*
 * On each animation frame, copies the animator's current value into one cell's dot size and
 * invalidates the view so the dot is redrawn at that size.
 */
package com.garsadex.sdk.nativeauth;

import android.animation.ValueAnimator;

public class DotSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final LockPatternView patternView;
  
  public final LockPatternView.CellState state;
  
  public DotSizeUpdateListener(LockPatternView patternView, LockPatternView.CellState state) {
    this.patternView = patternView;
    this.state = state;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    // The animator must produce Float values; any other type makes this cast fail.
    this.state.size = (Float) animator.getAnimatedValue();
    this.patternView.invalidate();
  }
}
