package com.garsadex.sdk.base;

/**
 * 认证状态
 */
public enum SFAuthStatus {
    AuthStatusNone(0),              // 未认证
    AuthStatusLogining(1),          // 正在认证
    AuthStatusPrimaryAuthOK(2),     // 主认证成功
    AuthStatusAuthOk(3),            // 认证成功
    AuthStatusLogouting(4),         // 正在注销
    AuthStatusLogouted(5);          // 已注销

    public int mValue;

    private SFAuthStatus(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }

    public static SFAuthStatus valueOf(int value) {
        for (SFAuthStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return AuthStatusNone;
    }
}
