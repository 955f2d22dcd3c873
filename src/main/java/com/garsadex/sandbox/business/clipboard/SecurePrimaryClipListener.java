package com.garsadex.sandbox.business.clipboard;

import android.content.IOnPrimaryClipChangedListener;

public class SecurePrimaryClipListener extends IOnPrimaryClipChangedListener.Stub {

  public final SecureClipboardBusiness owner;

  public SecurePrimaryClipListener(SecureClipboardBusiness owner) {
    this.owner = owner;
  }

  /**
   * Callback that is invoked when the clipboard is no longer the
   * one returned by [getPrimaryClip] */
  @Override
  public void dispatchPrimaryClipChanged() {
    SecureClipboardBusiness.getHandler(owner).sendEmptyMessage(1);
  }
}
