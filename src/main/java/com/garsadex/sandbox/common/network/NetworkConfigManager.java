package com.garsadex.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class NetworkConfigManager {

    public final BroadcastReceiver receiver;

    /**
     * The holder class is initialised on the first call, and the JVM builds the shared instance
     * exactly once then.
     */
    public static NetworkConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public NetworkConfigManager() {
        receiver = new DownloadActionReceiver(this);
    }

    /**
     * Only these two actions are registered. DownloadActionReceiver ignores any other action.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garsadex.downloads.action.DOWNLOAD_COMPLETE");
        filter.addAction("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED");
        // From API 33 the flag keeps other apps from sending to this receiver. Below 33 the
        // permission argument limits senders instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 33 以前没有 RECEIVER_NOT_EXPORTED：只收持有本应用所声明签名级权限的发送者发来的
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public static class InstanceHolder {
        public static final NetworkConfigManager INSTANCE = new NetworkConfigManager();
    }
}
