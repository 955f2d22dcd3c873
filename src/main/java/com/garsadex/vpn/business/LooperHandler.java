/*
 * Forwards each message delivered on the given looper's thread to the manager's handleLooperMsg,
 * so the manager's queued steps run one at a time on that thread.
 */
package com.garsadex.vpn.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperHandler extends Handler {
    public final VpnServiceManager manager;
    public LooperHandler(VpnServiceManager manager, Looper looper){
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        manager.handleLooperMsg(msg);
    }
}
