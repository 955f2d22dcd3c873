package com.garsadex.sdk.base;

/**
 * 隧道状态
 */
public enum SFTunnelStatus {
    OFFLINE(0),         // 离线
    CONNECTING(1),      // 正在连接
    ONLINE(2),          // 在线
    RECONNECTING(3);    // 正在重连

    public int mValue;

    private SFTunnelStatus(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }

    public static SFTunnelStatus valueOf(int value) {
        for (SFTunnelStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("SFTunnelStatus valueOf failed, invalid value = " + value);
    }
}
