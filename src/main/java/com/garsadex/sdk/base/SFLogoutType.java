package com.garsadex.sdk.base;

/**
 * 注销原因
 */
public enum SFLogoutType {
    LOGOUT_TYPE_USER(0),        // 用户主动注销
    LOGOUT_TYPE_KICKED(1),      // 被踢下线
    LOGOUT_TYPE_TIMEOUT(2),     // 会话超时
    LOGOUT_TYPE_ERROR(3);       // 异常断开

    public int mValue;

    private SFLogoutType(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }

    public static SFLogoutType valueOf(int value) {
        for (SFLogoutType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return LOGOUT_TYPE_ERROR;
    }
}
