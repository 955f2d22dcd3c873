/*
 * Stores the one-time reply to the secure-clipboard request that DefaultClipBusiness sends at
 * startup. It writes the reply's clip, source package and latest flag into that business's state
 * through DefaultClipBusiness's static accessors. Only the first non-null intent is handled. The
 * mInitDone flag it sets also lets ClipRespondReceiver start answering. When the reply marks its
 * clip as latest and config mode bit 8 is set, the primary clip is chosen from
 * IsolateEventChecker's verdict for a paste-in from the sender's package.
 */
package com.garsadex.sandbox.business.clipboard;

import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.EXTRA_LATEST;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.TAG;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getClipDataFromIntent;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getClipDataSlots;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getConfig;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getLatest;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getPackageNameFromIntent;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.getSecureAppPackage;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.isInitDone;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.refreshPrimaryClip;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.setInitDone;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.setLatest;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.setPrimaryClip;
import static com.garsadex.sandbox.business.clipboard.DefaultClipBusiness.setSecureAppPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.common.isolate.IsolateEventChecker;
import com.garsadex.sandbox.log.Logger;

public class ClipInitReceiver extends BroadcastReceiver {

    public final DefaultClipBusiness business;

    public ClipInitReceiver(DefaultClipBusiness business) {
        this.business = business;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Later replies are dropped once one has been accepted, so all stored fields come from a
        // single responder.
        if (isInitDone(business) || intent == null) {
            return;
        }

        setInitDone(business, true);
        // Slot 1 holds the clip received from another app; slot 0 keeps the system clip read in
        // initialize.
        getClipDataSlots(business)[1] = getClipDataFromIntent(intent);
        setSecureAppPackage(business, getPackageNameFromIntent(intent));
        // A reply without EXTRA_LATEST keeps the current mLatest, which initialize sets to 0.
        setLatest(business, intent.getIntExtra(EXTRA_LATEST, getLatest(business)));

        Logger.info(TAG, "Clipboard Init Done,"
            + "mLatest: " + getLatest(business)
            + ",mLatestCopiedSecureApp: "+ getSecureAppPackage(business));

        // Example: a reply with extra_latest 1 and a config mode of 8 reaches the isolation check;
        // with extra_latest 0, or a mode such as 6 where bit 8 is clear, mPrimaryClip is left as
        // initialize set it.
        if (getLatest(business) == 1) {
            if ((getConfig(business).getMode() & 8) != 0) {
                boolean ret = IsolateEventChecker.needIsolateForEvent(
                    IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN,
                    getSecureAppPackage(business));
                // A true result means the paste must be isolated, so updatePrimaryClip rebuilds
                // the clip from mode bit 2 (system clip or blocked text) instead of adopting slot
                // 1.
                if (ret) {
                    refreshPrimaryClip(business);
                } else {
                    setPrimaryClip(business, getClipDataSlots(business)[1]);
                }
            }
        }
    }
}
