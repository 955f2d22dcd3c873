/*
 * Handles message 1, which SecurePrimaryClipListener posts when the system primary clip changes:
 * it reloads the system clip into slot 0 and marks slot 0 as the latest.
 */
package com.garsadex.sandbox.business.clipboard;

import android.os.Handler;
import android.os.Message;

import com.garsadex.sandbox.log.Logger;

public class ClipMessageHandler extends Handler {

  public final SecureClipboardBusiness owner;

  public ClipMessageHandler(SecureClipboardBusiness owner) {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        Logger.i("DefaultClipBusinessV29", "System Clipboard Changed");
        SecureClipboardBusiness.getClipSlots(owner)[0] = SecureClipboardBusiness.readSystemClip(owner);
        SecureClipboardBusiness.setClipSlotIndex(owner, 0);
        //更新安全剪贴板.
        if ((SecureClipboardBusiness.getConfig(owner).getMode() & 2) != 0) {
          SecureClipboardBusiness.setSecureClip(owner, SecureClipboardBusiness.getClipSlots(owner)[0]);
          SecureClipboardBusiness.notifyClipChanged(owner);
        }
        break;
    }
  }
}
