package com.garsadex.jsbridge;

/**
 * 注入WebView的@JavascriptInterface对象的基类
 */
public class BaseJavascriptInterface {
    public final BridgeHelper mHelper;

    public BaseJavascriptInterface(BridgeHelper helper) {
        mHelper = helper;
    }
}
