/*
 * Declares the JNI entry points behind DataStorageManager: fixed getters and setters for session,
 * server, lock-screen, logging and auth settings, plus a generic string key-value pair. Every
 * method except nativeGetInputLineUrl is native, so calling one needs the matching native library
 * registered, or Java throws UnsatisfiedLinkError. The per-user methods receive a key that
 * DataStorageManager builds from the login name and VPN address, not a bare user name. The class
 * has no fields, so it keeps no Java-side state between calls.
 */
package com.garsadex.sdk.storage;

/**
 * 持久存储类。<br>
 * <p>
 * 注意在字符串为空的保存时应传递""值
 */
public class NativeStorage {

    /**
     * 获取登录用户名
     */
    public static native String nativeGetLoginName();

    /**
     * 获取当前VPN地址
     */
    public static native String nativeGetVPNAddress();

    /**
     * 获取线路
     *
     * @return
     */
    public static native String nativeGetSelectedLine();

    /**
     * 获取选择线路地址(完整路径)
     */
    public static native String nativeGetSelectedLineUrl();

    /**
     * 获取线路的地址
     *
     * @return
     */
    public static String nativeGetInputLineUrl() {
        // Plain Java delegation to nativeGetVPNAddress, so the input line URL and the VPN address
        // are always the same string.
        return nativeGetVPNAddress();
    }

    /**
     * 获取域名地址
     */
    public static native String nativeGetSelectedDomainUrl();

    /**
     * 获取TWFID
     */
    public static native String nativeGetTwfid();

    /**
     * 获取服务器版本
     */
    public static native String nativeGetServerVersion();


    /**
     * 是否显示退出按钮
     */
    public static native String nativeGetExitButton();


    /**
     * 获取认证状态
     */
    public static native int nativeGetAuthStatus();


    /**
     * 是否是公共用户。
     *
     * @return
     */
    public static native boolean nativeIsPubUser();

    /**
     * 是否允许换壁纸。
     *
     * @return
     */
    public static native boolean nativeIsAllowChangeWallpaper();

    /**
     * 获取App List Xml
     */
    public static native String nativeGetAppListXml();


    /**
     * 获取SSO信息XML
     */
    public static native String nativeGetSSOInfoXml();

    /**
     * 获取图形验证码
     *
     * @return
     */
    public static native String nativeGetMessageDigest();


    /**
     * 返回从认证服务器获取认证加密信息。
     */
    public static native String nativeGetAuthCipher();

    /**
     * 设置锁屏失败的次数
     */
    public static native void nativeSetGestureUnLockErrTimes(String userName, int times);

    /**
     * 获取锁屏失败的次数
     */
    public static native int nativeGetGestureUnLockErrTimes(String userName);

    /**
     * @param userName     利用用户名作为密码的存储共使用
     * @param gesturePass
     */
    public static native void nativeSetGesturePasscode(String userName, String gesturePass);

    /**
     * @param userName 利用用户名作为密码的存储共使用
     */
    public static native String nativeGetGesturePasscode(String userName);

    /**
     * 获取 二次认证的开关
     */
    public static native boolean nativeIsTicketEnable();

    /**
     * 获取可以获取的认证票据类型
     */
    public static native String nativeGetTicketType();

    /**
     * 获取 二次认证的票据
     */
    public static native String nativeGetTicketCode();


    /**
     * 获取二维码开关
     *
     * @return
     */
    public static native String nativeIsCanCreateShortcut();

    /**
     * 获取锁屏有效时间
     */
    public static native long nativeGetLockIntervalTime();

    /**
     * 获取应用锁的锁屏状态
     */
    public static native long nativeGetFrozenTime(String userName);

    /**
     * 设置锁屏状态
     */
    public static native void nativeSetFrozenTime(String userName, long lastFrozenTime);

    /**
     * 设置系统启动时间
     *
     * @param bootTime
     */
    public static native void nativeSetSysBootTime(long bootTime);

    /**
     * 获取系统启动时间
     *
     * @return
     */
    public static native long nativeGetSysBootTime();


    /**
     * 获取国密版本信息
     *
     * @return
     */
    public static native String nativeGetGMVersion();

    /**
     * 获取隐藏的系统时间
     *
     * @return
     */
    public static native long nativeGetHiddenTime();


    /**
     * 设置隐藏时间
     *
     * @param hiddenTime
     */
    public static native void nativeSetHiddenTime(long hiddenTime);


    /**
     * 获取日志的显示模式 <br/>
     */
    public static native int nativeGetLogMode();

    /**
     * 获取日志等级
     */
    public static native int nativeGetLogLevel();

    /**
     * 设置日志等级
     *
     * @param level
     */
    public static native void nativeSetLogLevel(int level);

    /***
     * 设置日志的显示模式
     *
     * @param mode
     */
    public static native void nativeSetLogMode(int mode);


    /**
     * 是否开启匿名认证开关
     */
    public static native boolean nativeGetNativeAuthEnable();

    /**
     * 设置是否开启匿名认证。
     */
    public static native void nativeSetNativeAuthEnable(boolean isEnable);

    /**
     * 获取用户认证相关配置。
     *
     * @return
     */
    public static native String nativeGetUserNativeAuthConfig(String userName);

    /**
     * 保存用户认证鉴权配置
     *
     * @param userName
     */
    public static native void nativeSetUserNativeAuthConfig(String userName, String configString);

    /**
     * 是否开启防中间人攻击功能
     */
    public static native boolean nativeIsAntiMITMEnable();


    /**
     * Generic read used by DataStorageManager for package marks, install times, the MDM flag,
     * reset-password URLs and global values. Several callers treat a null or empty result as
     * unset, through TextUtils.isEmpty or an equals test against "1".
     */
    public static native String nativeGetData(String key);

    /**
     * Generic write paired with nativeGetData under the same key. Clear operations write "" here,
     * for example clearComponentAppMark under "pkg.Com.Mark", and setMDMRegistered stores "1" or
     * "0" through it.
     */
    public static native void nativeSetData(String key, String value);


}
