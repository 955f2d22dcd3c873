package com.garsadex.sdk.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.garsadex.jsbridge.BridgeHelper;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sandbox.hook.webview.WebViewFactoryStub;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.UrlUtils;
import com.garsadex.sdk.web.js.SFMobileJSSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * web_inject开启时，在打开SDP认证页面的WebView中注入SFMobileJSSDK
 */
public class WebInjectBusiness extends BaseBusiness {
    public static final String TAG = "WebInjectBusiness";
    public static final String JS_INTERFACE_NAME = "SFMobileJSSDK";
    private static final WebInjectBusiness sInstance = new WebInjectBusiness();

    public WebViewFactoryStub mStub;

    public static WebInjectBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void initBusiness() {
        onConfigUpdated();
    }

    @Override
    public void onConfigUpdated() {
        WebInjectConfig config = getConfig();
        if (config == null || !config.isEnabled() || !config.isHookEnabled()) {
            SFLogN.info(TAG, "web inject disabled");
            return;
        }
        if (mStub == null) {
            mStub = WebViewFactoryStub.create();
            if (mStub == null) {
                return;
            }
            mStub.addHook(new CreateWebViewHook());
        }
        SFLogN.info(TAG, "install web inject hook:" + installHooker(mStub));
    }

    static WebInjectConfig getConfig() {
        return (WebInjectConfig) ConfigManager.getConfig("web_inject");
    }

    /**
     * WebViewFactoryProvider.createWebView：代理返回的WebViewProvider，拦截loadUrl
     */
    static class CreateWebViewHook extends MethodHook {
        @Override
        public String getMethodName() {
            return "createWebView";
        }

        @Override
        public boolean isEnabled() {
            WebInjectConfig config = getConfig();
            return config != null && config.isEnabled();
        }

        @Override
        public Object invoke(Object who, Method method, Object... args) {
            final Object provider = super.invoke(who, method, args);
            if (provider == null || !(args[0] instanceof WebView)) {
                return provider;
            }
            final WebView webView = (WebView) args[0];
            Set<Class<?>> interfaces = new LinkedHashSet<>();
            for (Class<?> c = provider.getClass(); c != null; c = c.getSuperclass()) {
                interfaces.addAll(Arrays.asList(c.getInterfaces()));
            }
            return Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                    interfaces.toArray(new Class<?>[0]), (p, m, a) -> {
                        if ("loadUrl".equals(m.getName()) && a != null && a[0] instanceof String) {
                            inject(webView, (String) a[0]);
                        }
                        try {
                            return m.invoke(provider, a);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }

    static void inject(WebView webView, String url) {
        WebInjectConfig config = getConfig();
        if (config == null || !config.isEnabled()) {
            return;
        }
        String host = UrlUtils.getHost(url);
        if (TextUtils.isEmpty(host) || !host.equalsIgnoreCase(config.getSDPAuthHost())) {
            return;
        }
        SFMobileJSSDK jsSdk = new SFMobileJSSDK(webView, new BridgeHelper(webView));
        jsSdk.setLoadUrl(url);
        webView.addJavascriptInterface(jsSdk, JS_INTERFACE_NAME);
        SFLogN.info(TAG, "inject " + JS_INTERFACE_NAME + " into " + url);
    }
}
