/*
 * Starts a size animation on the one cell state fixed at construction, using the view's
 * fast-out-slow-in interpolator and passing no end action.
 */
package com.garsadex.sdk.nativeauth;

public class DotShrinkRunnable implements Runnable {
  public final LockPatternView patternView;
  
  public final LockPatternView.CellState cellState;
  
  public DotShrinkRunnable(LockPatternView patternView, LockPatternView.CellState cellState) {
    this.patternView = patternView;
    this.cellState = cellState;
  }
  
  // Shrinks the activated dot back to its normal size
  @Override
  public void run() {
    // The animation runs from mDotSizeActivated down to mDotSize.
    patternView.startSizeAnimation(patternView.mDotSizeActivated, patternView.mDotSize, 192L, patternView.mFastOutSlowInInterpolator, this.cellState, null);
  }
}
