package com.garsadex.sdk.nativeauth.util;

import com.garsadex.sdk.storage.DataStorageManager;

/**
 * 认证票据(本地锁)配置：票据开关、锁类型及当前用户的手势/指纹配置状态
 */
public class TicketAuthManager
{
    public static final String KEY_GESTURE_CONFIGURED = "NativeAuth.GestureConfigured";
    public static final String KEY_FINGERPRINT_CONFIGURED = "NativeAuth.FingerprintConfigured";

    /**
     * 票据锁类型：类型值为位掩码，1 指纹，2 手势
     */
    public enum TicketConfig
    {
        TICKET_AUTH_FREE,
        TICKET_AUTH_FIGURE,
        TICKET_AUTH_GESTURE,
        TICKET_AUTH_BOTH,
        TICKET_AUTH_INVALID
    }

    public static class SingletonHolder
    {
        public static final TicketAuthManager INSTANCE = new TicketAuthManager();
    }

    public static TicketAuthManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public boolean isTicketAuthEnable()
    {
        return DataStorageManager.getInstance().isTicketEnable();
    }

    public TicketConfig getTicketLockConfig()
    {
        if (!isTicketAuthEnable())
        {
            return TicketConfig.TICKET_AUTH_FREE;
        }

        String type = DataStorageManager.getInstance().getTicketType();
        switch (type == null ? "" : type.trim())
        {
            case "0":
                return TicketConfig.TICKET_AUTH_FREE;
            case "1":
                return TicketConfig.TICKET_AUTH_FIGURE;
            case "2":
                return TicketConfig.TICKET_AUTH_GESTURE;
            case "3":
                return TicketConfig.TICKET_AUTH_BOTH;
            default:
                return TicketConfig.TICKET_AUTH_INVALID;
        }
    }

    public void setGesturesConfigured(boolean configured)
    {
        setConfigured(KEY_GESTURE_CONFIGURED, configured);
    }

    public boolean isGestureConfigured()
    {
        return isConfigured(KEY_GESTURE_CONFIGURED);
    }

    public void setFingerprintConfigured(boolean configured)
    {
        setConfigured(KEY_FINGERPRINT_CONFIGURED, configured);
    }

    public boolean isFingerprintConfigured()
    {
        return isConfigured(KEY_FINGERPRINT_CONFIGURED);
    }

    private void setConfigured(String key, boolean configured)
    {
        DataStorageManager.getInstance().setUserNativeAuthConfig(key, configured ? "1" : "0");
    }

    // 未登录时(登录名为空)视为未配置
    private boolean isConfigured(String key)
    {
        DataStorageManager dm = DataStorageManager.getInstance();
        String value = dm.getUserNativeAuthConfigWithUserInfo(key, dm.getLoginName());
        return "1".equals(value);
    }
}
