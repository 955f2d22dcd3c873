package com.garsadex.sdk.nativeauth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class LockPatternViewClosure5 extends AnimatorListenerAdapter {
  public final LockPatternView patternView;
  
  public final Runnable endRunnable;
  
  public LockPatternViewClosure5(LockPatternView patternView, Runnable endRunnable) {
    this.patternView = patternView;
    this.endRunnable = endRunnable;
  }
  
  @Override
  public void onAnimationEnd(Animator animator) {
    this.endRunnable.run();
  }
}
