/*
 * Answers a query broadcast with the secure clip state, but only while a response is pending. It
 * sends slot 1's clip, the recorded package name and the latest-slot index to the action named in
 * "extra_respond_action". Receivers must hold DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SecureClipRespondReceiver extends BroadcastReceiver {

  public final SecureClipboardBusiness owner;

  public SecureClipRespondReceiver(SecureClipboardBusiness business) {
    this.owner = business;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!SecureClipboardBusiness.isPendingRespond(owner)) { //没有数据待回应
      return;
    }

    if (intent != null) {
      // The broadcast is aborted before the action is checked, so a query with an empty reply
      // action still stops here and gets no answer.
      abortBroadcast();
      String respond = intent.getStringExtra("extra_respond_action");
      if (TextUtils.isEmpty(respond)) {
        return;
      }
      // Reply to the requested action with the secure clip state
      Intent respondIntent = new Intent(respond);
      SecureClipboardBusiness.putClipDataIntoIntent(respondIntent, SecureClipboardBusiness.getClipSlots(owner)[1]);
      SecureClipboardBusiness.putPackageNameIntoIntent(respondIntent, SecureClipboardBusiness.getRequestPackageName(owner));
      respondIntent.putExtra("extra_latest", SecureClipboardBusiness.getClipSlotIndex(owner));
      SecureClipboardBusiness.getContext(owner).sendBroadcast(respondIntent, DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD);
    }

  }

}
