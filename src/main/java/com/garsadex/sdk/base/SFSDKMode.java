package com.garsadex.sdk.base;

/**
 * SDK模式
 */
public enum SFSDKMode {
    MODE_VPN(0),            // 仅VPN
    MODE_SANDBOX(1),        // 仅沙箱
    MODE_VPN_SANDBOX(2);    // VPN+沙箱

    public int mValue;

    private SFSDKMode(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }
}
