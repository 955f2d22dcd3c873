/*
 * Tracks which non-VPN network the device currently uses to reach the internet and tells
 * registered listeners when it may have changed. The system delivers network callbacks to
 * MyNetworkCallback, which only forwards them as messages to a private HandlerThread. On that
 * thread, any burst of events collapses into one MSG_notify, which recomputes the current network
 * through getActiveNetwork, stores it in m_curNetwork and calls every listener. startMonitor must
 * run once before any events arrive, because it supplies the ConnectivityManager and registers the
 * callback.
 */
package com.garsadex.atrust.networkmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.atrust.SdpLog.Log;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    public static final String TAG = "NetworkMonitor";
    public static final int MSG_onAvailable = 0;
    public static final int MSG_onLost = 1;
    public static final int MSG_onCapabilitiesChanged = 2;
    public static final int MSG_onLinkPropertiesChanged = 3;
    public static final int MSG_onBlockedStatusChanged = 4;
    public static final int MSG_notify = 14;
    /**
     * Listeners are added and removed from any thread but called on the handler thread, so every
     * access locks this set; a listener must not register or unregister from inside its own
     * callback, because the set is being iterated at that moment.
     */
    public final Set<NetworkListener> mNetworkListenerSet = new HashSet<>();
    /**
     * Created and started in the private constructor, so the dispatch thread exists as soon as
     * getInstance is first called, even before startMonitor.
     */
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    /**
     * Stays null until startMonitor runs; MSG_notify reads it, which is safe only because no
     * events can arrive before that call registers the callback.
     */
    public ConnectivityManager connectivityManager;
    public boolean isConnected = false;
    public boolean isWifiConnected = false;
    /**
     * Written only on the handler thread by MSG_notify; other threads read it through
     * getCurNetwork and may see the previous value.
     */
    public Network m_curNetwork = null;

    /**
     * The JVM initialises the holder class on the first getInstance call, so the instance and its
     * thread are created lazily and exactly once.
     */
    public static class SingletonHolder {
        public static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    public static NetworkMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The application context is kept rather than the caller's, so an Activity passed in is not
     * held for the life of the singleton.
     */
    public void startMonitor(Context context) {
        Log.i(TAG,"startMonitor");
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mAppContext = context.getApplicationContext();
        initMonitor(mAppContext);
    }

    public Context mAppContext;
    private NetworkMonitor() {
        handlerThread = new HandlerThread("NetworkMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            // Changed only by MSG_onAvailable and MSG_onLost and read only for the log line, so it
            // records callback history and does not decide which network is reported.
            public final Set<Network> networks = new HashSet<>();
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 任何网络事件都合并为一次延迟通知
                if (msg.what != MSG_notify && !hasMessages(MSG_notify)) {
                    // Example: onAvailable, onCapabilitiesChanged and onLinkPropertiesChanged
                    // arriving within 5 ms produce one notify, because the second and third find
                    // it already queued. The other message kinds have no case below and exist only
                    // to trigger this step.
                    sendEmptyMessageDelayed(MSG_notify, 5);
                }

                switch (msg.what) {
                    case MSG_onAvailable: {
                        networks.add((Network) msg.obj);
                    }
                    break;

                    case MSG_onLost: {
                        networks.remove(msg.obj);
                    }
                    break;
 
                    // The current network is recomputed from the system's list instead of taken
                    // from the message, so the outcome does not depend on which event triggered
                    // it.
                    case MSG_notify: {
                        Network curNetwork = getActiveNetwork(connectivityManager);
                        m_curNetwork = curNetwork;
                        boolean isConnect = curNetwork != null;
                        Log.i(TAG, "onNetworkChanged network:" + curNetwork + " isConnect:" + isConnect + " networks:" + networks);
                        synchronized (mNetworkListenerSet) {
                            for (NetworkListener networkListener : mNetworkListenerSet) {
                                networkListener.onNetworkChanged(curNetwork, isConnect);
                            }

                            Log.i(TAG, "onNameserverChanged");
                            // Nameserver callbacks go out only while a network is present; on loss
                            // listeners receive onNetworkChanged(null, false) and nothing more.
                            if (isConnect) {
                                for (NetworkListener networkListener : mNetworkListenerSet) {
                                    networkListener.onNameserverChanged();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Returns true only when the capabilities include INTERNET and at least one of the WIFI,
     * CELLULAR, BLUETOOTH or ETHERNET transports; a null argument or a network whose only
     * transport is VPN gives false.
     */
    public boolean isNetworkCapabilitiesConnected(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null){
            return false;
        }

        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }

        if (isWifiConnected(networkCapabilities)) {
            return true;
        }
        if (isCellularConnected(networkCapabilities)) {
            return true;
        }
        if (isOtherTransportConnected(networkCapabilities)) {
            return true;
        }
        return false;
    }
    /**
     * Uses a ConnectivityManager taken from the given context rather than the field, so it works
     * before startMonitor. It returns true at the first non-VPN network that passes
     * isNetworkCapabilitiesConnected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] activeNetworks = connectivityManager.getAllNetworks();
        if (activeNetworks == null) {
            Log.i(TAG, "isNetworkConnected getAllNetworks:null");
            return false;
        }

        Log.i(TAG, "isNetworkConnected getActiveNetworkInfo:" + connectivityManager.getActiveNetworkInfo());
        for (Network network : activeNetworks) {
            if (network == null) {
                Log.i(TAG, "isNetworkConnected getActiveNetwork:null");
                continue;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            Log.i(TAG, "isNetworkConnected getActiveNetwork:" + network + " NetworkCapabilities:" + networkCapabilities);
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    Log.i(TAG, "isNetworkConnected this network is vpn,ignore.");
                    continue;
                } else {
                    if (isNetworkCapabilitiesConnected(networkCapabilities)) {
                        Log.i(TAG, "isNetworkConnected 当前网络" + (isConnected?"已连接":"已断开"));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 获取主网络
    final Network getActiveNetwork(ConnectivityManager connectivityManager) {
        // Returns the first network, in the system's order, that has INTERNET, is not a VPN and
        // uses WIFI, CELLULAR, BLUETOOTH or ETHERNET. The transport checks apply within one
        // network, not across networks: if the list is [cellular, wifi], the cellular network is
        // returned.
        Network[] activeNetworks = connectivityManager.getAllNetworks();
        if (activeNetworks == null) {
            Log.i(TAG, "getAllNetworks ret null");
            return null;
        }

        for (Network network : activeNetworks) {
            if (network == null) {
                Log.i(TAG, "getActiveNetwork getActiveNetwork:null");
                continue;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                Log.w(TAG, "getActiveNetwork: networkCapabilities is null");
                continue;
            }

            if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                continue;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                Log.i(TAG, "getActiveNetwork network:" + network + " is vpn,ignore.");
                continue;
            }

            if (isWifiConnected(networkCapabilities)) {
                Log.i(TAG, "getActiveNetwork 正在通过WIFI上网");
                return network;
            }
            if (isCellularConnected(networkCapabilities)) {
                Log.i(TAG, "getActiveNetwork 正在通过数据流量上网");
                return network;
            }
            if (isOtherTransportConnected(networkCapabilities)) {
                Log.i(TAG, "getActiveNetwork 正在通过其他方式上网");
                return network;
            }
        }
        return null;
    }
    public Network getCurNetwork() {
        return m_curNetwork;
    }
    /**
     * Covers only BLUETOOTH and ETHERNET; any other transport counts as not connected here.
     */
    public boolean isOtherTransportConnected(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return true;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isWifiConnected(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCellularConnected(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs each transport from transportMethods that the network has, but only when the network
     * has INTERNET capability.
     */
    public void printNetworkCapabilities(Network network) {
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            return;
        }

        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return;
        }
        for (int i=0;i < transportMethods.length;i++) {
            if (networkCapabilities.hasTransport(transportMethods[i])) {
                Log.i(TAG, "printNetworkCapabilities 通过" + TRANSPORT_NAMES[i] + "上网");
            }
        }
    }
    /**
     * Names are matched to transportMethods by index, so entry i names transportMethods[i]; only
     * the first five names are ever used.
     */
    public static final String[] TRANSPORT_NAMES = new String[]{
            "CELLULAR",
            "WIFI",
            "BLUETOOTH",
            "ETHERNET",
            "VPN",
            "WIFI_AWARE",
            "LOWPAN",
    };

    public static final int[] transportMethods = {
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_BLUETOOTH,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_VPN,
    };

    // 网络状态回调，事件转交 handler 处理
    public class MyNetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.i(TAG, "onAvailable() called with: network = [" + network + "]");

            // Pool messages are reused, so what and obj are set explicitly before each send.
            Message message = handler.obtainMessage();
            message.what = MSG_onAvailable;
            message.obj = network;

            handler.sendMessage(message);

        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.i(TAG, "onLost() called with: network = [" + network + "]");

            Message message = handler.obtainMessage();
            message.what = MSG_onLost;
            message.obj = network;
            handler.sendMessage(message);
        }
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.i(TAG, "onCapabilitiesChanged() called with: network = [" + network
                    + "], networkCapabilities = [" + networkCapabilities + "]");
            // Capability changes on a network that carries VPN transport or lacks NOT_VPN are
            // dropped and trigger no notification.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                handler.sendEmptyMessage(MSG_onCapabilitiesChanged);
            } else {
                Log.i(TAG, "onCapabilitiesChanged ignore curnetwork:" + network);
            }
        }
        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.i(TAG, "onLinkPropertiesChanged() called with: network = [" + network
                    + "], linkProperties = [" + linkProperties + "]");
            // The link properties themselves are not passed on; listeners learn about them only
            // through the general notify and onNameserverChanged.
            handler.sendEmptyMessage(MSG_onLinkPropertiesChanged);
        }
        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.i(TAG, "onBlockedStatusChanged() called with: network = [" + network
                    + "], blocked = [" + blocked + "]");

            handler.sendEmptyMessage(MSG_onBlockedStatusChanged);
        }
    }

    /**
     * Matches only networks that have INTERNET and NOT_VPN and lack VPN transport, so VPN networks
     * should not reach the callback at all.
     */
    private void initMonitor(Context context) {
        MyNetworkCallback networkCallback = new MyNetworkCallback();

        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // 只监听可上网且非 VPN 的网络
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.removeTransportType(NetworkCapabilities.TRANSPORT_VPN);

        // The callback is never unregistered, and each call to startMonitor registers one more
        // instance.
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }

    // 监听连接状态
    public interface NetworkListener {
        /**
         * 网络状态改变
         */
        void onNetworkChanged(Network network, boolean isConnect);

        void onNameserverChanged();
    }

    /**
     * Returns false for null or for a listener already present; the set relies on equals and
     * hashCode, so one instance receives each event only once.
     */
    public boolean registerNetworkMonitorListener(NetworkListener networkListener) {
        boolean ret = false;
        synchronized (mNetworkListenerSet) {
            if (networkListener != null) {
                ret = mNetworkListenerSet.add(networkListener);
            }
        }
        return ret;
    }

    /**
     * Returns false for null or for a listener that was not registered.
     */
    public boolean unRegisterNetworkMonitorListener(NetworkListener networkListener) {
        boolean ret = false;
        synchronized (mNetworkListenerSet) {
            if (networkListener != null) {
                ret = mNetworkListenerSet.remove(networkListener);
            }
        }
        return ret;
    }

}
