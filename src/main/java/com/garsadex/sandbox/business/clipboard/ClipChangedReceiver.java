/*
 * Handles a secure-clipboard-changed broadcast by storing its clip in slot 1 of the owning
 * DefaultClipBusiness, marking slot 1 as latest and recording the sender package from the intent.
 * When mode bit 0x8 is set, it either refreshes the primary clip or adopts the received clip,
 * depending on whether isolation applies to incoming paste events from that package. It then
 * dispatches a clip-changed notification.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.common.isolate.IsolateEventChecker;

public class ClipChangedReceiver extends BroadcastReceiver
{
    public final DefaultClipBusiness owner;

    public ClipChangedReceiver(DefaultClipBusiness business)
    {
        this.owner = business;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("DefaultClipBusiness", "Secure Clipboard Changed");
        Logger.info("DefaultClipBusiness", "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
        DefaultClipBusiness.setInitDone(this.owner, true);
        DefaultClipBusiness.getClipDataSlots(this.owner) [1] = DefaultClipBusiness.getClipDataFromIntent(intent);
        DefaultClipBusiness.setLatest(this.owner, 1);
        DefaultClipBusiness.setSecureAppPackage(this.owner, DefaultClipBusiness.getPackageNameFromIntent(intent));
        // Only react when the secure clipboard mode bit is set
        if ((DefaultClipBusiness.getConfig(this.owner).getMode() & 0x8) != 0)
        {
            // The isolation check reads the sender package recorded a few lines above, so
            // setSecureAppPackage has to run before this test.
            if (IsolateEventChecker.needIsolateForEvent(IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, DefaultClipBusiness.getSecureAppPackage(this.owner)))
            {
                Logger.info("DefaultClipBusiness", "needIsolateForEvent, ture");
                DefaultClipBusiness.refreshPrimaryClip(this.owner);
            }
            else
            {
                Logger.info("DefaultClipBusiness", "needIsolateForEvent, false");
                // Without isolation, the clip just stored in slot 1 becomes the primary clip as
                // received.
                DefaultClipBusiness.setPrimaryClip(this.owner, DefaultClipBusiness.getClipDataSlots(this.owner) [1]);
            }
            DefaultClipBusiness.dispatchClipChanged(this.owner);
        }
    }

}
