/*
 * JavaScript bridge object exposed to a WebView page through BaseJavascriptInterface.
 * getMobileCommonInfo answers the page synchronously with JSON that describes the device and SDK.
 * notifyClientOnline parses the page's line and user data, copies the WebView's cookies for the
 * loaded URL into the SDK, and leaves the online notification to CookieUpdateListener once that
 * update completes. setLoadUrl must supply the page URL first, because the cookie lookup is keyed
 * on mUrl.
 */
package com.garsadex.sdk.web.js;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garsadex.json.JsonHelper;
import com.garsadex.jsbridge.BaseJavascriptInterface;
import com.garsadex.jsbridge.BridgeHelper;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.SFMobileSecurity;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.web.model.JsRequireCommonData;
import com.garsadex.sdk.web.model.NotifyClientOnlineData;

import java.lang.ref.WeakReference;

public class SFMobileJSSDK extends BaseJavascriptInterface {
    public static final String TAG = "SFMobileJSSDK";
    /**
     * Held weakly so that the bridge does not keep the WebView alive after the page is gone.
     */
    public WeakReference<WebView> mWebView;
    public JsonHelper mGson;
    public String mUrl;
    public MobileSecurity mMobileSecurity;
    public BridgeHelper mBridgeHelper;
    public WebInjectConfig mConfig;

    public SFMobileJSSDK(WebView webView, BridgeHelper bridgeHelper) {
        super(bridgeHelper);
        mWebView = new WeakReference<>(webView);
        mBridgeHelper = bridgeHelper;
        mGson = new JsonHelper();
        // Construction fails at the Preconditions check if no web_inject config is registered, and
        // the cast assumes ConfigManager stores a WebInjectConfig under that key.
        mConfig = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        Preconditions.requireNonNull(mConfig, "WebInjectConfig must not be null!");

        // Uses the SFMobileSecuritySDK singleton once it has been initialized and falls back to
        // SFMobileSecurity otherwise; the choice is fixed for the life of this bridge.
        if(SFMobileSecuritySDK.getInstance().isInited()) {
            mMobileSecurity = SFMobileSecuritySDK.getInstance();
        }
        else {
            mMobileSecurity = SFMobileSecurity.getInstance();
        }

    }

    @JavascriptInterface
    public String getMobileCommonInfo(final String request, final String extra) {
        // Device, language and version fields are gathered fresh on every call and serialized with
        // JsonHelper.
        JsRequireCommonData obj = JsRequireCommonData.createNewJsRequireCommonData(mMobileSecurity.getSdkVersion());
        String jsonData = mGson.toJson(obj, JsRequireCommonData.class);

        SFLogN.info(TAG, "getMobileCommonInfo   jsonData.isEmpty: "+jsonData.isEmpty() );

        return jsonData;
    }

    /**
     * 由Web容器通过此jsbridge接口通知客户端上线
     * <p>
     * 先用WebView的cookie更新sdk cookie，再执行notifyClientOnline
     */
    @JavascriptInterface
    public void notifyClientOnline(final String selectLine, final String extra) {
        SFLogN.info(TAG, "notifyClientOnline selectLine:" + selectLine);

        final NotifyClientOnlineData data;
        try {
            // The selectLine argument carries the whole JSON object, from which selectLine,
            // userName and guid are read. A parse failure or a null result ends the call with only
            // a log entry, so no online notification follows.
            data = mGson.fromJson(selectLine, NotifyClientOnlineData.class);
        } catch (Exception e) {
            SFLogN.error2(TAG, "notifyClientOnline failed!", "parse data from json failed!", e);
            return;
        }
        if (null == data) {
            SFLogN.error2(TAG, "notifyClientOnline failed!", "parse data from json null!");
            return;
        }

        final String lineId = data.selectLine;
        final String userName = data.userName;
        final String guid = data.guid;

        // A missing cookie for mUrl becomes an empty string, so updateCookies never receives null.
        final String cookieFromWebView = (CookieManager.getInstance().getCookie(mUrl) != null)
                ? CookieManager.getInstance().getCookie(mUrl) : "";

        // The online notification runs inside the listener, after the SDK has taken the WebView
        // cookies.
        mMobileSecurity.updateCookies(cookieFromWebView,
                new CookieUpdateListener(this, cookieFromWebView, lineId, userName, guid));
    }

    /**
     * Call this with the loaded page URL before the page calls notifyClientOnline; until then mUrl
     * is null for the cookie lookup.
     */
    public void setLoadUrl(String url) {
        mUrl = url;
    }
}
