/*
 * Processes message 1 for the owning DefaultClipBusiness by reading the current system clip and
 * dropping it if it is an intercepted copy the business wrote itself. Otherwise it stores the clip
 * in slot 0 and marks slot 0 as latest. When mode bit 0x2 is set it also makes that clip the
 * primary clip and notifies listeners; any other message is ignored.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.ClipData;
import android.os.Handler;
import android.os.Message;

import com.garsadex.sandbox.log.Logger;

public class SystemClipHandler extends Handler
{
    public final DefaultClipBusiness owner;

    public SystemClipHandler(DefaultClipBusiness business)
    {
        this.owner = business;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            Logger.info("DefaultClipBusiness", "System Clipboard Changed");
            ClipData clipData = DefaultClipBusiness.loadSystemClip(this.owner);
            // Skipping intercepted copies stops the business's own writes to the system clipboard
            // from being taken back in as new system content.
            if (DefaultClipBusiness.checkInterceptedClipData(this.owner, clipData))
            {
                Logger.info("DefaultClipBusiness", "handleMessage isInterceptedClipData:true " + clipData);
                return;
            }
            // Slot 0 is updated before the mode check, so it holds the latest system clip even
            // when bit 0x2 is off.
            DefaultClipBusiness.getClipDataSlots(this.owner) [0] = clipData;
            DefaultClipBusiness.setLatest(this.owner, 0);
            // Only forward when the system clipboard mode bit is set
            if ((DefaultClipBusiness.getConfig(this.owner).getMode() & 0x2) != 0)
            {
                DefaultClipBusiness.setPrimaryClip(this.owner, DefaultClipBusiness.getClipDataSlots(this.owner) [0]);
                DefaultClipBusiness.dispatchClipChanged(this.owner);
            }
        }
    }

}
