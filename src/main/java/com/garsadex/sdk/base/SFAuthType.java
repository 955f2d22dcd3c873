package com.garsadex.sdk.base;

/**
 * 认证类型
 */
public enum SFAuthType {
    AUTH_TYPE_UNKNOWN(-1),
    AUTH_TYPE_PASSWORD(0),          // 用户名密码
    AUTH_TYPE_CERTIFICATE(1),       // 证书
    AUTH_TYPE_SMS(2),               // 短信
    AUTH_TYPE_RAND_CODE(3),         // 图形校验码
    AUTH_TYPE_TOKEN(4),             // 令牌/TOTP
    AUTH_TYPE_CHALLENGE(5),         // 挑战
    AUTH_TYPE_RENEW_PASSWORD(6),    // 强制修改密码
    AUTH_TYPE_DINGTALK(7),          // 钉钉
    AUTH_TYPE_TICKET(8);            // 票据/会话

    public int mValue;

    private SFAuthType(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }

    public static SFAuthType valueOf(int value) {
        for (SFAuthType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return AUTH_TYPE_UNKNOWN;
    }
}
