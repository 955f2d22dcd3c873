package com.garsadex.jsbridge;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 持有注入了JS接口的WebView
 */
public class BridgeHelper {
    public final WeakReference<WebView> mWebView;

    public BridgeHelper(WebView webView) {
        mWebView = new WeakReference<WebView>(webView);
    }
}
