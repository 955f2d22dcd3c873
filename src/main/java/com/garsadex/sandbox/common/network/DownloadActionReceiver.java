package com.garsadex.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays the app's own download actions under the matching platform action names.
 */
public class DownloadActionReceiver extends BroadcastReceiver {

    public final NetworkConfigManager owner;

    public DownloadActionReceiver(NetworkConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent origin) {

        String action = null;
        if (origin != null) {
            action = origin.getAction();
        }
        String replacement;
        boolean shouldDispatch = false;
        if ("com.garsadex.downloads.action.DOWNLOAD_COMPLETE".equals(action)) {
            replacement = "android.intent.action.DOWNLOAD_COMPLETE";
            shouldDispatch = true;
        } else if ("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(
                action)) {
            replacement = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
            shouldDispatch = true;
        } else {
            replacement = null;
        }
        if (shouldDispatch) {
            // Only the two known actions reach this branch, so origin is non-null here. The same
            // intent is re-sent with its extras, under the platform action.
            origin.setAction(replacement);
            // Marks the re-sent copy as relayed by this receiver.
            origin.putExtra("extra_from_self", true);
            // Restricting delivery to this package keeps the relayed broadcast inside the app.
            origin.setPackage(context.getPackageName());
            context.sendBroadcast(origin);
        }
    }
}
