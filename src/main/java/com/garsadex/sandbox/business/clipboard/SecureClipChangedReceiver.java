/*
 * Reacts to a broadcast announcing a new secure clip. It stores the clip in slot 1, marks slot 1
 * as latest and records the package that sent it. Then, when mode bit value 8 is set, it clears or
 * replaces the secure clip according to the isolation check, and notifies listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.common.isolate.IsolateEventChecker;
import com.garsadex.sandbox.log.Logger;

// Handles a change of the secure clipboard
public class SecureClipChangedReceiver extends BroadcastReceiver {

  public final SecureClipboardBusiness owner;

  public SecureClipChangedReceiver(SecureClipboardBusiness business) {
    this.owner = business;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.i("DefaultClipBusinessV29", "Secure Clipboard Changed");
    Logger.i("DefaultClipBusinessV29", "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
    // Setting the pending flag makes SecureClipRespondReceiver answer queries, and makes
    // SecureClipInitReceiver ignore any later init broadcast.
    SecureClipboardBusiness.setPendingRespond(owner, true);
    SecureClipboardBusiness.getClipSlots(owner)[1] = SecureClipboardBusiness.getClipDataFromIntent(intent);
    SecureClipboardBusiness.setClipSlotIndex(owner, 1);
    SecureClipboardBusiness.setRequestPackageName(owner, SecureClipboardBusiness.getPackageNameFromIntent(intent));

    if ((SecureClipboardBusiness.getConfig(owner).getMode() & 8) != 0 ) {
      // The package name has to be stored first, because this check reads it back from the owner.
      if (IsolateEventChecker.needIsolateForEvent(
          IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN,
          SecureClipboardBusiness.getRequestPackageName(owner))) {
        Logger.i("DefaultClipBusinessV29", "needIsolateForEvent, ture");
        SecureClipboardBusiness.resetSecureClip(owner);
      } else {
        Logger.i("DefaultClipBusinessV29", "needIsolateForEvent, false");
        SecureClipboardBusiness.setSecureClip(owner, SecureClipboardBusiness.getClipSlots(owner)[1]);
      }
      SecureClipboardBusiness.notifyClipChanged(owner);
    }
  }
}
