/*
 * Receives the process broadcasts registered by ProcessMsgManager and passes each non-empty
 * message on to native code.
 */
package com.garsadex.sdk.storageipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

public final class ProcessMsgReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null != intent){
            String message = intent.getStringExtra("com_garsadex_process_msg_key");
            // Intents without the extra, or with an empty string in it, are ignored.
            if(!TextUtils.isEmpty(message)){
                SFLogN.info("ProcessMessageManager", "ProcessMessageManager onReceive");
                ProcessMsgManager.notifyNativeProcessListener(message);
            }
        }
    }
}
