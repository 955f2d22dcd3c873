package com.garsadex.sdk.base;

public enum SFSDKExtras {
    /**
     * 文件隔离配置
     */
    EXTRA_KEY_FILE_ISOLATION("kExtraFileIsolation"),

    /**
     * EasyApp封装类型
     */
    EXTRA_KEY_ENCAP_TYPE("KEncapType");

    public String mValue;

    private SFSDKExtras(String value) {
        this.mValue = value;
    }

    public String stringValue() {
        return this.mValue;
    }
}
