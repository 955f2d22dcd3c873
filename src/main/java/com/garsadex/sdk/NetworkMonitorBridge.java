/*
 * Turns platform connectivity callbacks into string maps that describe the current network, and
 * passes changed states to the native NotifyState call. NetworkMonitor callbacks enter through
 * sendStatusIfNeed, which builds a map with createStateInfo and drops it if it equals the last
 * reported map. Otherwise it stores the map in mCurNetInfo and schedules a delayed message. On the
 * netMonitor handler thread, that message passes mCurNetInfo and mLastNetInfo to native code and
 * then makes the current map the last one. startNetworkMonitor must run before any callback,
 * because it creates the handler, the thread and mLastNetInfo that this path uses;
 * stopNetworkMonitor undoes that setup.
 */
package com.garsadex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garsadex.sdk.utils.SFLogN;

import java.util.HashMap;
import java.util.Map;

public class NetworkMonitorBridge implements NetworkMonitor.NetworkListener,
                                 NetworkMonitor.WiFiStateListener
{
    public final static String KEY_TYPE="network_status";
    public final static String KEY_SUBTYPE_NAME="network_subtype_name";
    public final static String KEY_OPERATOR_NAME="network_operator_name";
    public final static String KEY_IP="network_dns";
    public final static String KEY_GATEWAY="network_gateway";
    public final static String KEY_WIFI_SSID="network_wifi_ssid";
    public final static String KEY_DNS = "network_dns";
    
    /**
     * Network kinds, stored in each state map as a decimal string under KEY_TYPE, so a WiFi state
     * holds "2".
     */
    public final static int NETWORK_TYPE_MOBILE = 1;
    public final static int NETWORK_TYPE_WIFI = 2;
    public final static int NETWORK_TYPE_NONE = 3;

    public static String TAG = NetworkMonitorBridge.class.getSimpleName();    

    public NetworkMonitor mMonitor;

    public NetHandler mNetHandler;
    public HandlerThread mNetHandlerThread;

    public boolean mInited;

    public Context mContext;

    /**
     * The last state given to NotifyState, or the first state seen after start; each new map is
     * compared against this one.
     */
    public Map<String, String> mLastNetInfo;

    /**
     * The newest state that differs from mLastNetInfo; the handler reads it when the delayed
     * message fires, so it sends whatever map is current at that moment.
     */
    public Map<String, String> mCurNetInfo;

    /**
     * Synchronized on the bridge, so callbacks from both listeners and the handler's swap of
     * mLastNetInfo never interleave.
     */
    private synchronized void sendStatusIfNeed(NetworkInfo ni) {
        handleNetworkChange(ni);
    }    

    /**
     * Builds a fresh map on each call, and KEY_TYPE is always present. Mobile states add operator
     * and subtype names, WiFi states add address, gateway and SSID, and other connected types
     * carry only KEY_TYPE. For example, a disconnected device yields just network_status=3.
     */
    private Map<String, String> createStateInfo(NetworkInfo ni) {
        String ip = null;
        String gateway = null;
        String ssid = null;
        String operatorName = null;
        String subTypeName = null;
        Map<String, String> map = new HashMap<String, String>();
        // Connected networks of an unknown type are reported as WiFi
        int netType = NETWORK_TYPE_WIFI;

        // Connectivity is checked through NetworkHelper rather than through ni, so a non-null ni
        // still produces NONE when no network is connected.
        boolean isNetConnect = NetworkHelper.isNetworkConnected(mContext);
        if (!isNetConnect || null == ni) {
            netType = NETWORK_TYPE_NONE;
        } else {            
            int type = ni.getType();
            if (ConnectivityManager.TYPE_MOBILE == type) {
                operatorName = NetworkHelper.getNetworkOperatorName(mContext);
                subTypeName = NetworkHelper.getSubtypeName(mContext);
                map.put(KEY_OPERATOR_NAME, operatorName);
                map.put(KEY_SUBTYPE_NAME, subTypeName);
                SFLogN.debug(TAG, "mobile operatorName = " + operatorName
                        + " subTypeName" + subTypeName);
                netType = NETWORK_TYPE_MOBILE;
            } else if (ConnectivityManager.TYPE_WIFI == type) {
                ip = NetworkHelper.getWiFiIPAddress(mContext);
                gateway = NetworkHelper.getGatewayIP(mContext);
                ssid = NetworkHelper.getWiFiSSID(mContext);
                map.put(KEY_IP, ip);
                map.put(KEY_GATEWAY, gateway);
                map.put(KEY_WIFI_SSID, ssid);
                netType = NETWORK_TYPE_WIFI;
                SFLogN.debug(TAG, "wifi ip = " + ip + " gateway= " + gateway
                        + " ssid =" + ssid);
            } else {
                SFLogN.warn(TAG, "default wifi type!");
            }
        }
        map.put(KEY_TYPE, String.valueOf(netType));
        return map;
    }

    /**
     * Relies on startNetworkMonitor having created mNetHandler and mLastNetInfo.
     */
    private void handleNetworkChange(NetworkInfo ni) {
        Map<String, String> map = createStateInfo(ni);
        if (compareState(map, mLastNetInfo)) {
            SFLogN.info(TAG, "compareState same");
            return;
        }
        SFLogN.info(TAG, "handleNetworkChange update new status!");
        mCurNetInfo = map;
        // On the first change after start, mLastNetInfo is empty, so it is pointed at the same
        // map; the first NotifyState then receives identical current and last maps.
        if (mLastNetInfo.size() == 0) {
            mLastNetInfo = mCurNetInfo;
        }
        // Debounce: only one pending notification at a time
        if (!mNetHandler.hasMessages(1)) {            
            Message msg = new Message();
            msg.what = 1;
            // Changes that arrive within the 500 ms window only replace mCurNetInfo, so mobile,
            // then none, then WiFi in quick succession is reported once, as WiFi.
            mNetHandler.sendMessageDelayed(msg, 500L);
        }
    }

    /**
     * Returns true only when both maps have the same size and every key of status1 maps to an
     * equal value in status2. A null value matches a missing key, because get returns null for
     * both. Null arguments are logged and count as different. For example, {network_status=3}
     * against {network_status=3} is equal, but against a two-entry mobile map the sizes differ, so
     * the result is false.
     */
    public boolean compareState(Map<String, String> status1,
            Map<String, String> status2) {
        if (status1 == null || status2 == null) {
            SFLogN
                    .warn2(
                            TAG,
                            "arguments is exception!",
                            "Method compareState does not allow null arguments!");
            return false;
        }
        SFLogN.debug(TAG, "compareState status1 = " + status1.toString()
                + " status2 =" + status2.toString());
        if (status1.size() == status2.size()) {
            for (Map.Entry<String, String> entry : status1.entrySet()) {
                String key = entry.getKey();
                String value1 = entry.getValue();
                if ((value1 != null && !value1.equals(status2.get(key)))
                        || (value1 == null && status2.get(key) != null)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the active network directly instead of the cached maps; any connected type other
     * than mobile is reported as WiFi.
     */
    public int getNetworkStatus() {
            NetworkInfo ni = NetworkHelper.getActiveNetworkInfo(mContext);
            if (ni == null || !ni.isConnected()) {
                return NETWORK_TYPE_NONE;
            } else {
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return NETWORK_TYPE_MOBILE;
                } else {
                    return NETWORK_TYPE_WIFI;
                }
            }
    }

    /**
     * The holder's static field is initialised when the holder class is first used, and class
     * initialisation makes that creation thread-safe.
     */
    public static class NetworkMonitorBridgeHolder {
        public static final NetworkMonitorBridge INSTANCE = new NetworkMonitorBridge();

        public static NetworkMonitorBridge getInstance() {
            return INSTANCE;
        }
    }

    public static NetworkMonitorBridge getInstance() {
        return NetworkMonitorBridgeHolder.getInstance();
    }

    public NetworkMonitorBridge() {
        mMonitor = NetworkMonitor.getInstance();
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo, boolean isNetWorkAvaliable) {
        sendStatusIfNeed(networkInfo);
    }

    @Override
    public void onWiFiChanged(int newState, int preState,
            NetworkInfo info) {
        sendStatusIfNeed(info);

    }

    /**
     * Repeated calls do nothing while mInited is set. getLooper waits until the new thread's
     * looper exists, and the handler is in place before the listeners are registered. Because this
     * method and sendStatusIfNeed share the bridge's lock, a callback that arrives during start
     * waits until mLastNetInfo has been created.
     */
    public synchronized void startNetworkMonitor(Context context) {
        SFLogN.info(TAG, "startNetworkMonitor mInited" + mInited);
        if (!mInited) {
            mContext = context;
            mNetHandlerThread = new HandlerThread("netMonitor");
            mNetHandlerThread.start();
            mNetHandler = new NetHandler(mNetHandlerThread.getLooper());
            mMonitor.initialize(mContext);            
            mMonitor.registerNetworkListener(this);
            mMonitor.registerWiFiListener(this);
            mInited = true;
            mLastNetInfo = new HashMap<String, String>();            
        }
    }

    public class NetHandler extends Handler {
        public NetHandler(Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            synchronized (NetworkMonitorBridge.this) {
                switch (msg.what) {
                case 1:
                    SFLogN.info(TAG, "handleMessage mCurNetInfo" + mCurNetInfo.toString() +  
                            " mLastNetInfo=" + mLastNetInfo.toString());
                    NotifyState(mCurNetInfo, mLastNetInfo);
                    // Later changes are compared against what native code was last told.
                    mLastNetInfo = mCurNetInfo;
                    break;

                default:
                    SFLogN.error(TAG, "error status!");
                    break;
                }
            }
        }
    }

    public synchronized void stopNetworkMonitor() {
        SFLogN.info(TAG, "stopNetworkMonitor! mInited" + mInited);
        if (mInited) {            
            // The pending notification is removed first; quitSafely then lets the looper finish
            // messages already due and drops later ones.
            mNetHandler.removeMessages(1);
            mNetHandlerThread.quitSafely();
            mMonitor.release(mContext);             
            mMonitor.unregisterNetworkListener(this);
            mMonitor.unregisterWiFiListener(this);
            mInited = false;
            // mLastNetInfo may be the same map object as mCurNetInfo, so this can empty both; the
            // next start creates a new map anyway.
            mLastNetInfo.clear();
        }
    }

    /**
     * Implemented in native code; it receives the new state and the previously reported one.
     */
    private native void NotifyState(Map<String, String> curInfo, Map<String,String> lastInfo);
}
