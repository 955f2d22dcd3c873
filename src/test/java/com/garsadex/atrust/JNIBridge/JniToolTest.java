package com.garsadex.atrust.JNIBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garsadex.atrust.SdpLog.Log;
import com.garsadex.atrust.networkmonitor.NetworkMonitor;

import libemmsdk.ShadowJniTool;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import static com.garsadex.vpn.business.VpnRunTest.await;

@RunWith(RobolectricTestRunner.class)
public class JniToolTest {
    @After
    public void restoreLog() {
        Log.setLogImpl(Log.sDefaultLog);
    }

    @Test
    public void upcallsAnswerForThisDeviceAndNetworkChangesReachTheCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JniTool.sContext = app;
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        Network wifi = ShadowNetwork.newInstance(7);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.clearAllNetworks();
        cm.addNetwork(wifi, info);
        cm.setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
        cm.setNetworkCapabilities(wifi, caps);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.1.23"), 24));
        lp.addDnsServer(InetAddress.getByName("192.168.1.1"));
        cm.setLinkProperties(wifi, lp);
        WifiManager wm = app.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wm).setDhcpInfo(dhcp);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID("corp-wifi");
        shadowOf(wm).setConnectionInfo(wi);

        assertEquals("192.168.1.23", JniTool.getClientIps());
        assertEquals("192.168.1.1", JniTool.getDnsList());
        assertEquals("192.168.1.1", JniTool.getGateway());
        assertEquals(0, JniTool.getNetworkType());
        assertEquals("corp-wifi", JniTool.getNetworkDetail());
        assertTrue(JniTool.isNetworkAvailable());
        JSONObject own = new JSONObject(JniTool.getAppInstalledInfo(app.getPackageName()));
        assertEquals(0, own.getInt("code"));
        assertEquals("1.0.4", own.getJSONObject("data").getString("versionName"));
        assertEquals(1, new JSONObject(JniTool.getAppInstalledInfo("com.example.absent")).getInt("code"));

        SdpNativeRequest.LoadLib();
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.startMonitor(app);
        ConnectivityManager.NetworkCallback callback = cm.getNetworkCallbacks().iterator().next();
        callback.onAvailable(wifi);
        notifyMonitor(monitor);
        await(() -> ShadowJniTool.dnsList);
        assertEquals(Integer.valueOf(0), ShadowJniTool.networkLost);
        assertEquals("192.168.1.1", ShadowJniTool.dnsList);

        cm.removeNetwork(wifi);
        callback.onLost(wifi);
        notifyMonitor(monitor);
        await(() -> Integer.valueOf(1).equals(ShadowJniTool.networkLost));
    }

    @Test
    public void externalDirAskedBeforeTheContextIsSetIsEmpty() {
        JniTool.sContext = null;
        assertEquals("", JniTool.getAndroidExternalDirPath());
    }

    // the monitor folds events into one notice 5 ms later (on the clock Robolectric keeps)
    private static void notifyMonitor(NetworkMonitor monitor) throws Exception {
        await(() -> monitor.handler.hasMessages(NetworkMonitor.MSG_notify));
        shadowOf(monitor.handler.getLooper()).idleFor(Duration.ofMillis(10));
    }
}
