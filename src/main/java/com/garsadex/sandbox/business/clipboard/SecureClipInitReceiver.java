/*
 * Seeds the secure clipboard state from an init broadcast, at most once. It copies the clip, the
 * package name and the latest-slot index from the intent. If slot 1 is latest and mode bit value 8
 * is set, it clears or adopts the secure clip according to the isolation check, without notifying
 * listeners.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEventChecker;
import com.garsadex.sandbox.log.Logger;

public class SecureClipInitReceiver extends BroadcastReceiver {

  public final SecureClipboardBusiness owner;

  public SecureClipInitReceiver(SecureClipboardBusiness business) {
    this.owner = business;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The flag may already have been set by SecureClipChangedReceiver, not only by an earlier
    // init.
    if (SecureClipboardBusiness.isPendingRespond(owner)) {
      // 初始化已完成或者已经收到回应，不再处理Init广播
      return;
    }
    // A null intent leaves the flag unset, so a later init broadcast can still be handled.
    if (intent != null) {
      // 设置有数据待回应
      SecureClipboardBusiness.setPendingRespond(owner, true);
      SecureClipboardBusiness.getClipSlots(owner)[1] = SecureClipboardBusiness.getClipDataFromIntent(intent);
      SecureClipboardBusiness.setRequestPackageName(owner, SecureClipboardBusiness.getPackageNameFromIntent(intent));
      // If "extra_latest" is absent, the current index is kept. For example, extra_latest 0 leaves
      // the secure clip untouched below.
      SecureClipboardBusiness.setClipSlotIndex(owner,
          intent.getIntExtra("extra_latest", SecureClipboardBusiness.getClipSlotIndex(owner)));
      Logger.i("DefaultClipBusinessV29", "Clipboard Init Done,mLatest: " + SecureClipboardBusiness.getClipSlotIndex(owner)
          + ",mLatestCopiedSecureApp: " + SecureClipboardBusiness.getRequestPackageName(owner));
      if (SecureClipboardBusiness.getClipSlotIndex(owner) == 1 //the latest is secure clip
          && (SecureClipboardBusiness.getConfig(owner).getMode() & 8) != 0) {//更新剪贴板
        if (IsolateEventChecker.needIsolateForEvent(
            IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN,
            SecureClipboardBusiness.getRequestPackageName(owner))) {
          SecureClipboardBusiness.resetSecureClip(owner);
        } else {
          SecureClipboardBusiness.setSecureClip(owner, SecureClipboardBusiness.getClipSlots(owner)[1]);
        }
      }
    }
  }
}
