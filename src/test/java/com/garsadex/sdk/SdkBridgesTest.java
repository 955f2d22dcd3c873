package com.garsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.appstore.AppStore;
import com.garsadex.sdk.sso.SsoInfoManager;
import com.garsadex.sdk.storageipc.ProcessMsgManager;

import libemmsdk.ShadowNativeStorage;
import libemmsdk.ShadowNetworkMonitorBridge;
import libemmsdk.ShadowProcessMsgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SFMobileSecuritySDK.getInstance().initSDK(app, SFSDKMode.MODE_VPN, 0, null);
    }

    @Test
    public void ssoInfoFromTheCoreIsParsedAndBroadcast() {
        ShadowNativeStorage.put("LoginName", "alice");
        ShadowNativeStorage.put("SSOInfoXml", "<sso><app><sso_id>oa</sso_id><sso_info>user=alice</sso_info></app>"
                + "<app><sso_id>h5_mail</sso_id><sso_info>token=7</sso_info></app><app><sso_info>no id</sso_info></app></sso>");
        AppStore.getInstance().requestSSOInfo();

        SsoInfoManager sso = SsoInfoManager.get();
        assertEquals(Collections.singletonMap("oa", "user=alice"), sso.getSsoInfoForApp("oa"));
        assertEquals(Collections.singletonMap("h5_mail", "token=7"), sso.getSsoInfoForH5Apps());
        assertEquals("alice", sso.currentAuthInfo.getUser());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.garsadex.action.ACTION_SSO_INFO_UPDATED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void signInFillsTheSsoInfoAndSignOutClearsIt() {
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://vpn.example.com", "alice", "Alice@2024");
        shadowOf(Looper.getMainLooper()).idle();
        AppStore.getInstance().requestSSOInfo();
        SsoInfoManager sso = SsoInfoManager.get();
        assertEquals(Collections.singletonMap("h5_mail", "token=a1ce"), sso.getSsoInfoForH5Apps());
        assertEquals("Alice@2024", sso.currentAuthInfo.getPassword());

        SFMobileSecuritySDK.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        AppStore.getInstance().requestSSOInfo();
        assertFalse(sso.hasSsoInfo());
        assertEquals("", sso.currentAuthInfo.getUser());
    }

    @Test
    public void processMessageIsHandedToTheCore() {
        ProcessMsgManager.sendProcessMsg("logout:alice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("logout:alice"), ShadowProcessMsgManager.received);
        // the message stays inside the app, and only the app may send one
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        int flags = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            flags |= w.broadcastReceiver == ProcessMsgManager.msgReceiver ? w.flags : 0;
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void networkChangeReachesTheCoreOnceAfterTheDebounce() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // what the system's sticky connectivity broadcast brings a newly registered receiver
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper net = shadowOf(NetworkMonitorBridge.getInstance().mNetHandlerThread.getLooper());
        net.idleFor(Duration.ofMillis(500));
        List<List<Map<String, String>>> changes = ShadowNetworkMonitorBridge.changes;
        assertEquals(1, changes.size());
        assertEquals("2", changes.get(0).get(0).get(NetworkMonitorBridge.KEY_TYPE));

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        net.idleFor(Duration.ofMillis(499));
        assertEquals(1, changes.size());
        net.idleFor(Duration.ofMillis(1));
        assertEquals(2, changes.size());
        assertEquals(Collections.singletonMap(NetworkMonitorBridge.KEY_TYPE, "3"), changes.get(1).get(0));
        assertTrue(changes.get(1).get(1).containsKey(NetworkMonitorBridge.KEY_WIFI_SSID));
    }
}
