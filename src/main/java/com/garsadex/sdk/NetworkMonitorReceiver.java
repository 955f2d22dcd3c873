package com.garsadex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garsadex.sdk.utils.SFLogN;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络/WiFi状态广播，分发给NetworkMonitor的监听
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    private final List<NetworkMonitor.NetworkListener> mNetworkListeners = new CopyOnWriteArrayList<NetworkMonitor.NetworkListener>();
    private final List<NetworkMonitor.WiFiStateListener> mWiFiListeners = new CopyOnWriteArrayList<NetworkMonitor.WiFiStateListener>();

    public boolean addNetworkListener(NetworkMonitor.NetworkListener listener) {
        return !mNetworkListeners.contains(listener) && mNetworkListeners.add(listener);
    }

    public boolean removeNetworkListener(NetworkMonitor.NetworkListener listener) {
        return mNetworkListeners.remove(listener);
    }

    public boolean addWiFiListener(NetworkMonitor.WiFiStateListener listener) {
        return !mWiFiListeners.contains(listener) && mWiFiListeners.add(listener);
    }

    public boolean removeWiFiListener(NetworkMonitor.WiFiStateListener listener) {
        return mWiFiListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SFLogN.info("NetworkMonitor", "onReceive " + action);
        NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            boolean connected = info != null && info.isConnected();
            NetworkInfo changed = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            for (NetworkMonitor.NetworkListener l : mNetworkListeners) {
                l.onNetworkChanged(changed != null ? changed : info, connected);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int preState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            for (NetworkMonitor.WiFiStateListener l : mWiFiListeners) {
                l.onWiFiChanged(state, preState, info);
            }
        }
    }
}
