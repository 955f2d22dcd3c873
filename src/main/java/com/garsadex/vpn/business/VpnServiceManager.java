/*
 * Coordinates the VPN tunnel's lifecycle: it starts TunnelService, waits for VPN permission,
 * builds the tun config from native settings and route data, opens the tun and hands it to
 * TunDataProcessor. sendMessage posts work as message codes to a dedicated HandlerThread, where
 * LooperHandler calls handleLooperMsg, so those steps run one after another on that thread.
 * Starting the service blocks on mLock until onServiceStart records the tunnel and notifies. The
 * permission step blocks on mPermissionLock until onAsyncPermissionCallback accepts. openTunnel
 * later uses the virtual IP stored by updateVirtualIp.
 */
package com.garsadex.vpn.business;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.crypto.DnsServer;
import com.garsadex.vpn.crypto.ResourceUtil;
import com.garsadex.vpn.receiver.ReceiveManager;
import com.garsadex.vpn.networkinfo.ResType;
import com.garsadex.vpn.resource.ResourceManager;
import com.garsadex.vpn.route.RouteManager;
import com.garsadex.vpn.route.VpnConfig;
import com.garsadex.vpn.ui.VpnPermissionActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class VpnServiceManager {

    public static final String HANDLER_LOOPER_THREAD_NAME = "vpn_handler_looper_thread_name";
    public static final String TAG = "VpnServiceManager";

    public HandlerThread mHandlerThread;
    public Handler mLooperHandler;
    /**
     * Set on the first createLooper call, so the handler thread is started only once.
     */
    public boolean mLooperInited;
    /**
     * Monitor that startVpnService waits on and onServiceStart notifies.
     */
    public Object mLock = new Object();
    /**
     * Guards the write of mVirtualIp in updateVirtualIp.
     */
    public Object mUpdateIpLock = new Object();
    /**
     * Monitor that startTunnelService waits on for the user's VPN consent.
     * onAsyncPermissionCallback(true) notifies it.
     */
    public Object mPermissionLock = new Object();


    /**
     * Set by onServiceStart and cleared by onServiceStop. It is used to open the tun and to
     * protect sockets.
     */
    public TunnelService.Tunnel mTunManager = null;
    /**
     * Not null while a tun is open. The private openTunnel closes the previous tun before it opens
     * another.
     */
    public ParcelFileDescriptor mTunDescriptor;
    public boolean isVpnServiceRunning = false;
    public ConfigBuilder mConfigUtil;
    public TunDataProcessor mTunDataProcessor;
    public String mVirtualIp;

    //线程定义区域开始
    public static final int UPDATE_RCLIST = 0x110;
    /**
     * Message codes for handleLooperMsg. The obj must be a String for the rc list and virtual IP
     * codes and a Boolean for open and close. The start code takes no obj.
     */
    public static final int UPDATE_VIRTUAL_IP = 0x111;
    public static final int OPEN_TUNNEL = 0x112;
    public static final int CLOSE_TUNNEL = 0x113;
    public static final int START_TUNNEL_SERVICE = 0x114;

    /**
     * Starts the handler thread in the constructor, so messages can be posted as soon as
     * getInstance returns.
     */
    public VpnServiceManager() {
        mLooperInited = false;
        mConfigUtil = new ConfigBuilder();
        mTunDataProcessor = TunDataProcessor.getInstance();
        mHandlerThread = new HandlerThread(HANDLER_LOOPER_THREAD_NAME);
        createLooper();
    }

    /**
     * Holder idiom: class initialization creates the single instance the first time getInstance is
     * called.
     */
    public static final class InstanceHolder {
        public static final VpnServiceManager instance = new VpnServiceManager();
    }

    public static final VpnServiceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The service counts as running only when the started flag and a tunnel object are both set.
     * startVpnService waits until this returns true.
     */
    private boolean checkServiceRunning() {
        return isVpnServiceRunning && mTunManager != null;
    }

    private synchronized void createLooper() {
        if (mLooperInited) {
            SFLogN.info(TAG, "createLooper already inited");
            return;
        }
        SFLogN.info(TAG, "createLooper start create");
        mLooperInited = true;
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // never built with a null looper.
        mHandlerThread.start();
        mLooperHandler = new LooperHandler(this, mHandlerThread.getLooper());
    }

    final void handleLooperMsg(Message message) {
        if (message == null) {
            SFLogN.error(TAG, "handleLooperMsg msg is null");
            return;
        }
        int what = message.what;
        Object obj = message.obj;

        SFLogN.info(TAG, "handleLooperMsg call," + what);
        // obj is cast to the type each code expects. Any other type throws ClassCastException on
        // the looper thread, and a null Boolean throws when it is unboxed.
        switch (what) {
            case UPDATE_RCLIST:
                initRclistXml((String) obj);
                break;
            case UPDATE_VIRTUAL_IP:
                updateVirtualIp((String) obj);
                break;
            case CLOSE_TUNNEL:
                closeTunnel((Boolean) obj);
                break;
            case OPEN_TUNNEL:
                // Because obj is cast to Boolean, this calls the public openTunnel(boolean), not
                // the private openTunnel(String).
                openTunnel((Boolean) obj);
                break;
            case START_TUNNEL_SERVICE:
                startTunnelService();
                break;
            default:
                break;
        }
    }

    public void onServiceStart(TunnelService.Tunnel tunManager) {
        mTunManager = tunManager;
        // Both fields are set before notifying, so a thread waiting in startVpnService finds
        // checkServiceRunning true when it wakes.
        isVpnServiceRunning = true;
        SFLogN.info(TAG, "onServiceStart TunnelService start");
        ReceiveManager.getInstance().register();

        // Wake the thread waiting in startVpnService.
        try {
            SFLogN.info(TAG, "notify = " + Thread.currentThread().getId());
            synchronized (mLock) {
                // Sleeps 20 ms while holding mLock, then wakes every waiter. Each waiter still
                // rechecks checkServiceRunning in its loop.
                Thread.sleep(20);
                mLock.notifyAll();
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "onServiceStart notify failed ", e);
        }
    }

    /**
     * Clears the running state but does not notify mLock, so a thread waiting in startVpnService
     * keeps waiting until the next onServiceStart.
     */
    public void onServiceStop() {
        isVpnServiceRunning = false;
        mTunManager = null;
    }

    //VPN结束
    public void onServiceRevoke(TunnelService.Tunnel tunnel) {
        SFLogN.info(TAG, "Tunnel service revoke");
        // Passing true releases the processor, closes the tunnel, and also stops TunnelService.
        closeTunnel(true);
        isIsolationEnable();
    }

    private void initRclistXml(String rclistXml) {
        // A null argument throws here. An empty string is logged and ignored.
        if (rclistXml.isEmpty()) {
            SFLogN.warn(TAG, "initRclistXml arg invalid");
            return;
        }
        SFLogN.info(TAG, "start parse rc xml");
        ResourceManager.getInstance().loadRcXml(rclistXml);
    }

    private boolean isVpnPermissionOk() {
        // VpnService.prepare returns null once the app holds VPN consent, and otherwise returns an
        // Intent that asks for it.
        Intent intent = VpnService.prepare(GarsadexCore.getContext());
        if (intent == null) {
            SFLogN.info(TAG, "User already click Vpn permission");
            return true;
        }
        return false;
    }

    private void logToOperEngineer(int resId) {
        SFLogN.info(TAG, "[VpnService]" + ResourceUtil.getOperLogString(resId));
    }

    private void stopTunnelService() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            SFLogN.error(TAG, "stopService context arg invalid");
            return;
        }
        SFLogN.info(TAG, "stop service!");
        logToOperEngineer(R.string.opt_l3vpn_stop);
        Intent intent = new Intent(context, TunnelService.class);
        context.stopService(intent);

    }

    /**
     * Releases the processor's pool, socket and streams before closing the tunnel. Clearing
     * mTunDescriptor means the next openTunnel will not close this tunnel again.
     */
    public void closeTunnel(boolean isStopService) {
        SFLogN.info(TAG, "close tunnel!");
        if (mTunDataProcessor != null) {
            mTunDataProcessor.release();
        }
        if (mTunManager != null) {
            mTunManager.close();
        }
        mTunDescriptor = null;
        // Only a true argument stops TunnelService. The private openTunnel passes false so it can
        // reopen the tun inside the running service.
        if (isStopService) {
            stopTunnelService();
        }
    }

    public List<ResType> getL3vpnResources() {
        return RouteManager.getInstance().getResources();
    }

    public String getDnsServerFromJava() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            SFLogN.error(TAG, "getDnsServerFromJava context arg invalid");
            return null;
        }
        DnsServer server = new DnsServer();
        List<InetAddress> list = server.getDnsServers(context);
        String dnsServer = "";
        for (InetAddress inetAddress : list) {
            String str = inetAddress.getHostAddress();
            if (!TextUtils.isEmpty(str) && !str.startsWith("0.")) {
                dnsServer += (";" + str);
            }
        }
        dnsServer = dnsServer.replaceFirst(";", "");
        SFLogN.info(TAG, "getDnsServerFromJava getDnsServer=" + dnsServer);
        return dnsServer;
    }

    public String getFilesDirPath() {
        return StoreInfoManager.getInstance().getLocalDataStorageDir();
    }

    /**
     * On acceptance, wakes the thread waiting in startTunnelService and reports success to native
     * code. On refusal, opens the permission page again, so that thread keeps waiting.
     */
    public void onAsyncPermissionCallback(boolean isAccept) {
        if (isAccept) {
            synchronized (mPermissionLock) {
                SFLogN.info(TAG, "onAsyncPermissionCallback  mPermissionLock notifyAll");
                mPermissionLock.notifyAll();
                notifyPermissionOk(true);
            }
        } else {
            SFLogN.info(TAG, "onAsyncPermissionCallback  continue start permission");
            Context context = GarsadexCore.getContext();
            VpnPermissionActivity.launchPermissionPage(context);
        }
    }

    public void sendMessage(int message, Object data) {
        if (mLooperHandler == null) {
            SFLogN.error(TAG, "sendMessage mLooperHandler is null");
            return;
        }
        SFLogN.info(TAG, "sendMessage call,what: " + message);
        // The message is queued, so posted steps run in order on the handler thread after the
        // caller returns.
        Message msg = Message.obtain();
        msg.what = message;
        msg.obj = data;
        mLooperHandler.sendMessage(msg);
    }

    public void startTunnelService() {
        Context context = GarsadexCore.getContext();
        SFLogN.info(TAG, "l3VpnManager call startTunnelService...");

        // Blocks until the service is running. Because restart is false, nothing is started if it
        // already runs.
        startVpnService(context, false);
        if (!isVpnPermissionOk()) {
            SFLogN.info(TAG, "VpnPermissionActivity show");
            VpnPermissionActivity.launchPermissionPage(context);

            // Waits with no loop and no timeout. Only notifyAll from
            // onAsyncPermissionCallback(true) resumes it. An interrupt is printed, and the method
            // carries on.
            synchronized (mPermissionLock) {
                try {
                    SFLogN.info(TAG, "startTunnelService  mPermissionLock wait");
                    mPermissionLock.wait();
                    SFLogN.info(TAG, "startTunnelService  mPermissionLock continue");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Consent was already given, so this takes the accepted-callback path, which reports
            // success to native code.
            onAsyncPermissionCallback(true);
        }

        notifyCallProtect();

    }

    public void startVpnService(Context context, boolean restart) {
        // With restart true the service is started even if it already runs. The wait loop below
        // then exits at once, because checkServiceRunning is already true.
        if (!checkServiceRunning() || restart) {
            SFLogN.info(TAG, "TunnelService start");
            TunnelService.start(context);
            try {
                synchronized (mLock) {
                    SFLogN.info(TAG, "startVpnService wait");
                    // The loop rechecks the state, so a spurious wakeup, or a notify that arrives
                    // before the fields are set, does not end the wait.
                    while (!checkServiceRunning()) {
                        mLock.wait();
                    }
                    SFLogN.info(TAG, "startVpnService continue");
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The public openTunnel then checks
                // isVpnServiceRunning itself.
                SFLogN.error(TAG, "openTunnel exec before startVpnService", e);
            }
            SFLogN.info(TAG, "startVpnService notified");
        }

    }

    public void updateVirtualIp(String hostIp) {
        SFLogN.info(TAG, "updateVirtualIp hostIp---" + hostIp);
        synchronized (mUpdateIpLock) {
            mVirtualIp = hostIp;
        }
    }

    /**
     * Returns the tun descriptor number. It returns -1 for an empty host, or when building the
     * config or opening the tun throws.
     */
    private synchronized int openTunnel(String hostIp) {
        if (TextUtils.isEmpty(hostIp)) {
            SFLogN.error(TAG, "openTunnel failed,host invalid,call updateVirtualIp");
            return -1;
        }
        int fd = -1;
        // A tun left open by a previous call is released first, without stopping the service.
        if (mTunDescriptor != null) {
            closeTunnel(false);
        }

        SFLogN.info(TAG, "open tunnel, host =  " + hostIp);
        SFLogN.info(TAG, "VpnService started ? isVpnServiceRunning = " + isVpnServiceRunning);
        // Start tunnel.
        try {
            SFLogN.info(TAG, "openTunnel isIsolationEnable: " + isIsolationEnable());
            VpnConfig config;
            // The isolation config always uses default-inclusive routes and limits traffic to an
            // app whitelist. The plain config's routes depend on isVpnLineEnable.
            if (isIsolationEnable()) {
                config = mConfigUtil.buildIsolationConfig(hostIp);
            } else {
                config = mConfigUtil.buildConfig(hostIp);
            }
            // Any exception here, including one caused by a null tunnel or a null descriptor, is
            // logged and leaves fd at -1.
            mTunDescriptor = mTunManager.openTunnel(config);
            fd = mTunDescriptor.getFd();
        } catch (Exception e) {
            SFLogN.error(TAG, "open tunnel Fail, ", e);
        }
        if (fd >= 0) {
            logToOperEngineer(R.string.opt_l3vpn_open_tunnel_success);
        } else {
            logToOperEngineer(R.string.opt_l3vpn_open_tunnel_failed);
        }

        SFLogN.info(TAG, "open tunnel finished, fd = " + fd);
        // The relay threads start only when the descriptor number is positive.
        if (mTunDataProcessor != null && fd > 0) {
            mTunDataProcessor.start(mTunDescriptor);
        }
        return fd;
    }

    /**
     * Handles OPEN_TUNNEL: makes sure the service is running, then opens the tun with the last
     * virtual IP given to updateVirtualIp.
     */
    public void openTunnel(boolean restart) {
        SFLogN.info(TAG, "openTunnel begin");
        Context context = GarsadexCore.getContext();
        SFLogN.info(TAG, "openTunnel before current id = " + Thread.currentThread().getId());
        startVpnService(context, restart);

        // Also false when the wait in startVpnService was interrupted before onServiceStart ran.
        if (!isVpnServiceRunning) {
            SFLogN.warn(TAG, "openTunnel isVpnServiceRunning is false,can not to next func call");
            return;
        }

        try {
            {
                int fd = openTunnel(mVirtualIp);
                if (fd > 0) {
                    SFLogN.info(TAG, "tun really start success: fd [%d]", fd);
                } else {
                    SFLogN.info(TAG, "tun really start failed");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            SFLogN.error(TAG, "openTunnel Exception", e);
        }
    }

    /**
     * Returns false when no tunnel object is set, and otherwise returns what the tunnel's protect
     * returns for this socket descriptor. It shares the instance monitor with the private
     * openTunnel and createLooper.
     */
    public synchronized boolean protect(int socket) {
        boolean ret = false;
        if (mTunManager != null) {
            ret = mTunManager.protect(socket);
        }
        SFLogN.info(TAG, "protect call " + ret + ";   fd = " + socket);
        return ret;
    }

    /**
     * Adds this app's package name to the native whitelist if it is missing. A null or empty list
     * first gets one empty-string entry, so null becomes ["", package name].
     */
    public List<String> getWhiteAppListAddMe() {
        List<String> whiteList = getWhiteAppList();
        if (whiteList == null) {
            whiteList = new ArrayList<>();
            whiteList.add("");
        } else if (whiteList.size() == 0) {
            whiteList.add("");
        }

        if (!whiteList.contains(GarsadexCore.getPackageName())) {
            whiteList.add(GarsadexCore.getPackageName());
        }
        return whiteList;
    }

    /**
     * JNI methods. The library that implements them must be loaded before any of them is called,
     * or the call throws UnsatisfiedLinkError.
     */
    public native boolean isVpnLineEnable();

    public native boolean isIsolationEnable();

    public native void notifyPermissionOk(boolean isOk);

    public native void notifyCallProtect();

    public native ArrayList<String> getWhiteAppList();

    public native String getVpnHost();

    /**
     * An inner class, so it can call the outer instance's native getters and getWhiteAppListAddMe.
     */
    public class ConfigBuilder {
        public RouteManager resolver = RouteManager.getInstance();


        //构建vpn配置
        public VpnConfig buildConfig(String virtualIp) {
            // Returns null when the native host is empty, and no route lookup is done.
            String vpnServer = getVpnHost();
            if (TextUtils.isEmpty(vpnServer)) {
                SFLogN.error(TAG, "getVpnHost is empty.");
                return null;
            }
            List<String> vpnServerList = new ArrayList<String>();
            vpnServerList.add(virtualIp);
            // Both the virtual IP and the VPN host go to the route resolver. Which resolver method
            // runs depends on isVpnLineEnable.
            vpnServerList.add(vpnServer);

            List<Pair<String, String>> routes;
            if (isVpnLineEnable()) {
                routes = resolver.getRoutesWithDefault(vpnServerList);
            } else {
                routes = resolver.getRoutesExcluding(vpnServerList);
            }

            List<String> dnsServers = getDnsServers();
            if (dnsServers == null) {
                dnsServers = defaultDnsServers();
            }
            // A null allowed-app list makes createConfig mark this config as a plain VPN, and no
            // app is disallowed.
            List<String> allowedApp = null;
            List<String> disAllowedApp = new ArrayList<String>();
            return this.createConfig(virtualIp, routes, dnsServers, allowedApp, disAllowedApp);
        }

        //构建硬隔离配置
        public VpnConfig buildIsolationConfig(String virtualIp) {

            List<String> vpnServerList = new ArrayList<String>();
            String vpnServer = getVpnHost();
            if (TextUtils.isEmpty(vpnServer)) {
                SFLogN.error(TAG, "getVpnHost is empty.");
                return null;
            }
            vpnServerList.add(virtualIp);
            vpnServerList.add(vpnServer);

            List<Pair<String, String>> routes = resolver.getRoutesWithDefault(vpnServerList);

            List<String> dnsServers = getDnsServers();
            if (dnsServers == null) {
                dnsServers = defaultDnsServers();
            }
            // A non-null whitelist makes createConfig choose the isolation network type.
            List<String> allowedApp = getWhiteAppListAddMe();
            List<String> disAllowedApp = null;
            SFLogN.info(TAG, "getWhiteAppList size:" + allowedApp.size());
            return this.createConfig(virtualIp, routes, dnsServers, allowedApp, disAllowedApp);
        }

        private List<String> getDnsServers() {
            Map<String, String> dnsConfig = ResourceManager.getInstance().getDnsConfig();
            if (dnsConfig == null) {
                return null;
            }

            String dnsSvrs = dnsConfig.get("dnsserver");
            if (!TextUtils.isEmpty(dnsSvrs)) {
                String[] dnsArray = dnsSvrs.split(";");
                if (dnsArray != null && dnsArray.length != 0) {
                    return Arrays.asList(dnsArray);
                }
            }
            return null;
        }

        /**
         * Fixed fallback list, used when the resource DNS config gives no servers.
         */
        private List<String> defaultDnsServers() {
            return Arrays.asList("114.114.114.114", "8.8.8.8");
        }

        /**
         * The network type depends only on whiteList: null means a plain VPN, and non-null means
         * isolation. The MTU is always 1400.
         */
        private VpnConfig createConfig(String virtual, List<Pair<String, String>> routes, List<String> dnsServers,
                                       List<String> whiteList, List<String> blackList) {
            VpnConfig config = new VpnConfig();
            config.virtualIp = virtual;
            config.routes = routes;
            config.dnsServers = dnsServers;
            config.mtu = 1400;
            config.session = "EXAMPLE SSL VPN";
            if (whiteList == null) {
                config.netType = NetType.NET_TYPE_VPN;
            } else {
                config.netType = NetType.NET_TYPE_ISOLATION;
            }
            config.allowedApps = whiteList;
            config.disallowedApps = blackList;
            return config;
        }
    }

}
