/*
 * Passes string messages between this app's processes over a broadcast scoped to the app's own
 * package. sendProcessMsg puts the message in a tagged intent, and the shared receiver, once
 * registered, hands each non-empty message to the native listener. All three calls read the core's
 * context and throw if it is not yet set, so they must run after that context exists. The action
 * and category strings must match exactly between the sender and the filter.
 */
package com.garsadex.sdk.storageipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

public class ProcessMsgManager {
    /**
     * One shared instance, so unregistering removes the same object that registration added.
     */
    public static final BroadcastReceiver msgReceiver = new ProcessMsgReceiver();

    // Forwards a message received from another process to the native layer.
    public static native void notifyNativeProcessListener(String message);

    public static void registerProcessMsgReceiver() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager registerProcessMsgReceiver context null");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com_garsadex_process_msg_action");
        filter.addCategory("com_garsadex_process_msg_catagory");
        SFLogN.info("ProcessMessageManager", "registerProcessMsgReceiver done");
        // only this app's processes may send it (on Android < 13 through androidx's signature permission)
        ContextCompat.registerReceiver(context, msgReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void sendProcessMsg(String message) {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager sendProcessMsg context null");
        }

        Intent intent = new Intent();
        intent.setAction("com_garsadex_process_msg_action");
        intent.addCategory("com_garsadex_process_msg_catagory");
        // The receiver drops null or empty messages, so such values never reach native code.
        intent.putExtra("com_garsadex_process_msg_key", message);
        intent.setPackage(context.getPackageName()); // to this app's other processes only

        // The registered filter matches this intent only because both the action and the category
        // are set exactly as above.
        context.sendBroadcast(intent);
        SFLogN.info("ProcessMessageManager", "ProcessMessageManager sendProcessMsg call");
    }

    public static void unregisterProcessMsgReceiver() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            throw new NullPointerException("ProcessMessageManager registerProcessMsgReceiver context null");
        }

        try {
            SFLogN.info("ProcessMessageManager", "unregisterProcessMsgReceiver done");
            // unregisterReceiver throws if this receiver is not currently registered; that case is
            // logged and swallowed, so repeated calls do no harm.
            context.unregisterReceiver(msgReceiver);
        } catch (Exception e) {
            SFLogN.warn("ProcessMessageManager", "unregisterProcessMsgReceiver ignore");
        }
    }
}
