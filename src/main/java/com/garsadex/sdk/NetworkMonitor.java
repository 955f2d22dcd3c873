/*
 * Provides a process-wide monitor that registers one broadcast receiver for connectivity and Wi-Fi
 * state broadcasts, and lets callers attach network and Wi-Fi listeners through it. initialize
 * must run first, because it creates and registers the receiver. Until then, every register and
 * unregister call logs an error and returns false. release unregisters the receiver and drops it,
 * and a later initialize creates and registers a fresh one.
 */
package com.garsadex.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

public class NetworkMonitor {
	
	public Context context;
	/**
	 * Null before initialize and again after release; every listener method checks it before use.
	 */
	public NetworkMonitorReceiver receiver = null;
	
	/**
	 * network listener
	 */
	public interface NetworkListener {
		void onNetworkChanged(NetworkInfo info, boolean isConnected);
	}
	
	public interface WiFiStateListener {
		void onWiFiChanged(int newState, int preState, NetworkInfo networkInfo);
	}
	
	public static class NetworkMonitorHolder {
		/**
		 * The holder creates the single instance on first access, and class initialization makes
		 * that safe across threads.
		 */
		public static final NetworkMonitor instance = new NetworkMonitor();
		
		public static NetworkMonitor getInstance() {
			return instance;
		}
	}
	
	public static final NetworkMonitor getInstance() {
		return NetworkMonitorHolder.getInstance();
	}
	
	public NetworkMonitor() {
		
	}
	
	
	//register monitor net change listener
	public boolean registerNetworkListener(NetworkListener listener) {
		// Returns the receiver's own result, or false when the listener is null or initialize has
		// not created the receiver yet.
		if (listener != null && receiver != null) {
			return receiver.addNetworkListener(listener);
		}
		SFLogN.error("NetworkMonitor","Register network monitor fail, NetworkListener is null");
		return false;
	}

	//unregister net change listener
	public boolean unregisterNetworkListener(NetworkListener listener) {
		if (listener != null && receiver != null) {
			return receiver.removeNetworkListener(listener);
		}
		SFLogN.error("NetworkMonitor", "Unregister network monitor fail, NetworkListener is null");
		return false;
	}
	
	public boolean registerWiFiListener(WiFiStateListener wifiListener) {
		if (wifiListener != null && receiver != null) {
			return receiver.addWiFiListener(wifiListener);
		}
		SFLogN.error("NetworkMonitor", "Register wifi change listener fail, WiFiStateListener is null");
		return false;
	}
	
	public boolean unregisterWiFiListener(WiFiStateListener wifiListener) {
		if (wifiListener != null && receiver != null) {
			return receiver.removeWiFiListener(wifiListener);
		}
		SFLogN.error("NetworkMonitor", "Unregister wifi change listener fail, WiFiStateListener is null");
		return false;
	}

	public void initialize(Context context) {
		
		// The receiver is registered on the core's stored context, so the core's init2 must have
		// run before this call.
		this.context = GarsadexCore.getContext();
		// While a receiver exists, repeated calls register nothing more.
		if (receiver == null) {
			receiver = new NetworkMonitorReceiver();
			IntentFilter filter = new IntentFilter();
			// These action strings are the platform's connectivity-change and Wi-Fi-state-change
			// broadcast actions.
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			this.context.registerReceiver(receiver, filter);
		}
	}
	
	public void release(Context context) {
		// unregister through the context the receiver was registered with
		if (receiver != null) {
			this.context.unregisterReceiver(receiver);
		}
		// Clearing both fields lets a later initialize create and register a new receiver.
		this.context = null;
		receiver = null;
	}
}
