/*
 * Data returned to the page by getMobileCommonInfo. The factory fills the app name, device id,
 * system version and language from StoreInfoManager and takes the SDK version from its caller.
 */
package com.garsadex.sdk.web.model;

import com.garsadex.sdk.device.StoreInfoManager;

public class JsRequireCommonData {
    public String platform = "Android";
    public String platformVersion;
    public String sdkVersion;
    public String appName;
    public String mobileId;
    public String lang;

    public static JsRequireCommonData createNewJsRequireCommonData(String sdkVersion) {
        JsRequireCommonData jsRequireCommonData = new JsRequireCommonData();

        jsRequireCommonData.appName = StoreInfoManager.getInstance().getAppName();
        // Any system language containing zh, such as zh_TW, maps to zh-CN; every other language
        // becomes en-US.
        if (StoreInfoManager.getInstance().getSystemLanguage().contains("zh"))
            jsRequireCommonData.lang = "zh-CN";
        else
            jsRequireCommonData.lang = "en-US";
        jsRequireCommonData.mobileId = StoreInfoManager.getInstance().getMobileId();
        jsRequireCommonData.platformVersion = StoreInfoManager.getInstance().getSystemVersion();
        jsRequireCommonData.sdkVersion = sdkVersion;

        return jsRequireCommonData;
    }
}
