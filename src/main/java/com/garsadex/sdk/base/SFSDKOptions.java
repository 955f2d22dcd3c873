/*
 * Option keys, each constant carrying the string key that stringValue() returns, such as
 * kOptionsAuthTimeOut for the auth timeout.
 */
package com.garsadex.sdk.base;

public enum SFSDKOptions {
    /**
     * VPN超时时间
     */
    OPTIONS_KEY_AUTH_TIMEOUT("kOptionsAuthTimeOut"),

    /***
     * VPN对话框语言
     */
    OPTIONS_KEY_AUTH_LANGUAGE("kOptionsAuthLanguage"),

    /***
     * VPN日志上传
     */
    OPTIONS_KEY_LOG_REPORT("kOptionsLogReport");

    public String mValue;

    private SFSDKOptions(String value) {
        this.mValue = value;
    }

    public String stringValue() {
        return this.mValue;
    }

}
