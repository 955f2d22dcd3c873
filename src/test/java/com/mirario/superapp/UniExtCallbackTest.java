package com.mirario.superapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthStatus;
import com.mirario.superapp.util.SuperAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

/** A mini program's calls of the host, through the uni-app runtime, answered through DCUniMPJSCallback. */
@RunWith(RobolectricTestRunner.class)
public class UniExtCallbackTest {

    private Object call(String method, Object params) throws Exception {
        Object[] answer = new Object[1];
        DCUniMPSDK.getInstance().callHost(method, params, new DCUniMPJSCallback() {
            @Override
            public void invoke(Object data) {
                answer[0] = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer[0] = data;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    private static JSONObject json(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    @Before
    public void startRuntime() {
        WXApplication.instance.initDCUniMPSDK();
    }

    @Test
    public void eachCallbackAnswers() throws Exception {
        assertEquals("1.0.4", ((JSONObject) call("sysGetAppVersion", null)).getString("versionName"));
        assertEquals(true, call("sysVersionUpdate", json("versionCode", 10021)));
        assertEquals(false, call("sysVersionUpdate", json("versionCode", 10020)));
        assertEquals(10020, (int) AppConfig.instance.getInt(SuperAppConfig.VERSION_CODE_LAST));

        AppConfig.instance.putString(SuperAppConfig.USER_TOKEN, "t1");
        assertEquals("t1", call("sysGetUserToken", null));
        call("sysLogout", null);
        assertEquals("", call("sysGetUserToken", null));
        AppConfig.instance.putString("Some", "v");
        call("remove", json("key", "Some"));
        assertEquals("", AppConfig.instance.getString("some"));

        ArrayList<String> ids = new ArrayList<>();
        ids.add("m1");
        DataCache.instance.saveCacheData(null, DataCache.KEY_GETUI_MSG_IDS, ids);
        assertEquals(ids, call("getAllMessage", null));
        assertTrue((Long) call("sysGetCacheSize", null) > 0);
        call("sysCleanCache", null);
        assertEquals(0L, call("sysGetCacheSize", null));

        call("setHost", json("host", "https://campus.example"));
        assertEquals("https://campus.example", call("getCurrentHost", null));
        assertEquals("https://campus.example", ((JSONObject) call("getHosts", null)).getString("AppBaseUrl"));
        call("sysNavigateToMiniProgram", json("appid", "__UNI__1"));
        assertEquals("__UNI__1", DCUniMPSDK.getInstance().openedAppId);
        assertEquals(true, call("sysSetBadge", json("num", 2)));
        assertEquals(0, call("sysVpnState", null));
        assertEquals(0, call("sysVpnConnectOrDisconnect", null));
    }

    /** With the VPN SDK started, the bridge answers through SXFUtil, which follows the SDK's sign-in and logout. */
    @Test
    public void vpnAnswersThroughSxfUtil() throws Exception {
        WXApplication.instance.initSXFVpn();
        assertEquals(2, call("sysVpnState", null));
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://vpn.example.com", "alice", "Alice@2024");
        assertEquals(3, call("sysVpnState", null));
        assertEquals(1, call("sysVpnState", null));
        assertEquals(0, call("sysVpnConnectOrDisconnect", null));
        assertEquals(SFAuthStatus.AuthStatusLogouted, SFMobileSecuritySDK.getInstance().getAuthStatus());
        assertEquals(0, call("sysVpnConnectOrDisconnect", null));
    }
}
