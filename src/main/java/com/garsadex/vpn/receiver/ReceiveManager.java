package com.garsadex.vpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

// VPN服务存活期间的广播接收（网络变化记入日志）
public class ReceiveManager {

    private static final String TAG = "ReceiveManager";
    private static final ReceiveManager instance = new ReceiveManager();

    private Context mContext;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SFLogN.info(TAG, "vpn receive " + intent.getAction() + ", noConnectivity = "
                    + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
    };

    public static ReceiveManager getInstance() {
        return instance;
    }

    public synchronized void register() {
        Context context = GarsadexCore.getContext();
        if (mContext != null || context == null) {
            return;
        }
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mContext = context;
    }

    public synchronized void unregister() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
    }
}
