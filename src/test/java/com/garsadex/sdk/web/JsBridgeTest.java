package com.garsadex.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.garsadex.sandbox.ExternConfigManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sandbox.storage.SandboxSettings;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.Internal.SandboxBridge;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.web.js.SFMobileJSSDK;

import libemmsdk.ShadowNativeStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Test
    public void injectedJsSdkAnswersAndBringsTheClientOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SFMobileSecuritySDK sdk = SFMobileSecuritySDK.getInstance();
        sdk.initSDK(app, SFSDKMode.MODE_VPN, 0, null);
        sdk.startPasswordAuth("https://vpn.example.com", "alice", "Alice@2024");
        shadowOf(Looper.getMainLooper()).idle();

        // the device's WebView package (Robolectric's stand-in for it) and the sandbox's web_inject config and host callback
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                ReflectionHelpers.callStaticMethod(WebView.class, "getFactory"));
        SandboxSettings.getInstance().setBackend(new SandboxBridge());
        ConfigManager.setWebInjecConfig(true);
        WebInjectConfig on = new WebInjectConfig(true);
        on.setSDPAuthUrl("https://sdp.example.com/portal/");
        ExternConfigManager.getInstance().updateWebInjectConfig(on);
        try {
            WebView webView = new WebView(app);
            // as on a device: WebView gets its provider from the factory and hands loadUrl to it
            WebViewFactoryProvider factory = ReflectionHelpers.callStaticMethod(WebViewFactory.class, "getProvider");
            factory.createWebView(webView, webView.new PrivateAccess()).loadUrl("https://sdp.example.com/portal/login");
            SFMobileJSSDK js = (SFMobileJSSDK) shadowOf(webView).getJavascriptInterface(WebInjectBusiness.JS_INTERFACE_NAME);

            JSONObject info = new JSONObject(js.getMobileCommonInfo("{}", ""));
            assertEquals("Android", info.getString("platform"));
            assertEquals(sdk.getSdkVersion(), info.getString("sdkVersion"));
            assertEquals(StoreInfoManager.getInstance().getMobileId(), info.getString("mobileId"));

            CookieManager.getInstance().setCookie("https://sdp.example.com/portal/login", "sid=abc");
            js.notifyClientOnline("{\"selectLine\":\"line1\",\"userName\":\"alice\",\"guid\":\"g-1\"}", "");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("sid=abc", ShadowNativeStorage.get("Cookies", ""));
            assertEquals("line1,alice,g-1", ShadowNativeStorage.get("ClientOnline", ""));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("sid=abc"));
            }
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
    }
}
