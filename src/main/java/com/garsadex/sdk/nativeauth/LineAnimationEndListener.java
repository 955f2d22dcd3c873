/*
 * Drops the cell state's lineAnimator reference when the line animation finishes, so the state no
 * longer points at a finished animator.
 */
package com.garsadex.sdk.nativeauth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class LineAnimationEndListener extends AnimatorListenerAdapter {
  public final LockPatternView patternView;
  
  public final LockPatternView.CellState state;
  
  public LineAnimationEndListener(LockPatternView patternView, LockPatternView.CellState state) {
    this.patternView = patternView;
    this.state = state;
  }
  
  @Override
  public void onAnimationEnd(Animator animator) {
    this.state.lineAnimator = null;
  }
}
