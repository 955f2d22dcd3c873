/*
 * Answers other apps' ACTION_REQUEST_SECURE_CLIPBOARD_DATA ordered broadcasts. It sends the
 * received clip (slot 1), the secure-app package and the latest flag to the reply action named in
 * the request. It responds only after ClipInitReceiver has finished initialisation.
 */
package com.garsadex.sandbox.business.clipboard;

import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.EXTRA_LATEST;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.EXTRA_RESPOND_ACTION;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.PERMISSION_SECURE_CLIPBOARD;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.attachClipData;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.attachPackageName;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getClipDataSlots;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getContext;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getLatest;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getSecureAppPackage;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.isInitDone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ClipRespondReceiver extends BroadcastReceiver {

    public final DefaultClipBusiness business;

    public ClipRespondReceiver(DefaultClipBusiness business) {
        this.business = business;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Before init the slot and package are unknown, so nothing is answered and the ordered
        // broadcast goes on to the next receiver.
        if (!isInitDone(business) || intent == null) {
            return;
        }

        // Aborted before the action is checked, so even a request without a reply action stops
        // lower-priority receivers from answering.
        abortBroadcast();
        String action = intent.getStringExtra(EXTRA_RESPOND_ACTION);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent respondIntent = new Intent(action);
        attachClipData(respondIntent, getClipDataSlots(business)[1]);
        attachPackageName(respondIntent, getSecureAppPackage(business));
        respondIntent.putExtra(EXTRA_LATEST, getLatest(business));
        // Limited to holders of PERMISSION_SECURE_CLIPBOARD, the same permission the requester's
        // ClipInitReceiver is registered with.
        getContext(business).sendBroadcast(respondIntent, PERMISSION_SECURE_CLIPBOARD);
    }
}
