/*
 * Runs the supplied Runnable when an animation ends; the other listener callbacks keep the
 * adapter's empty defaults.
 */
package com.garsadex.sdk.nativeauth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndRunner extends AnimatorListenerAdapter {
  public final LockPatternView patternView;
  
  public final Runnable endRunnable;
  
  public AnimationEndRunner(LockPatternView patternView, Runnable endRunnable) {
    this.patternView = patternView;
    this.endRunnable = endRunnable;
  }
  
  @Override
  public void onAnimationEnd(Animator animator) {
    // Animator also calls onAnimationEnd after a cancel, so the runnable runs then too.
    this.endRunnable.run();
  }
}
