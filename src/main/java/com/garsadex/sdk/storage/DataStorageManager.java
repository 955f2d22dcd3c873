/*
 * Wraps NativeStorage's JNI calls for settings and session values, adding key building,
 * string-to-type conversion and defaults. Component marks and install times go through the generic
 * key-value pair under the package name plus a fixed suffix. Gesture, frozen-time and auth-config
 * entries are scoped per user by a key that joins the login name and VPN address, both read from
 * native storage on each call. setHiddenTime keeps the stored boot time in step with the hidden
 * time, and the auth background drawable lives only in memory on this singleton.
 */
package com.garsadex.sdk.storage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.util.VpnUtils;

/**
 * 客户端Java 数据管理类
 */
public class DataStorageManager {

    public static final String TAG = "DataStorageManager";

    /**
     * Appended to a package name to form its install-time key.
     */
    public static final String SUFFIX_COMPONENT_INSTALL_TIME = ".Com.Time";

    /**
     * Appended to a package name to form its mark key.
     */
    public static final String SUFFIX_COMPONENT_APP_MARK = ".Com.Mark";

    /**
     * Appended to the caller's key in getResetPasswordUrl.
     */
    public static final String SUFFIX_RESET_PASSWORD = "_RESET_PASSWORD";

    /**
     * Milliseconds of drift allowed between the stored boot time and the one derived in
     * setHiddenTime before the stored value is rewritten.
     */
    public static final int MAX_FIX_BOOT_TIME_INTERVAL = 5000;

    /**
     * Held only in memory and never written to NativeStorage, so it is lost with the process.
     */
    public Drawable mBgDrawable = null;

    /**
     * The instance is created the first time SingletonHolder is touched here.
     */
    public static final DataStorageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 更新组件应用标记
     */
    public void updateComponentAppMark(String packageName, String mark) {
        // Example: packageName "pkg" is stored under "pkg.Com.Mark".
        String key = makeAppMarkKey(packageName);
        NativeStorage.nativeSetData(key, mark);

    }

    /**
     * 获取组件应用标记
     */
    public String getComponentAppMark(String packageName) {
        String key = makeAppMarkKey(packageName);
        return NativeStorage.nativeGetData(key);
    }

    public void clearComponentAppMark(String packageName) {
        String key = makeAppMarkKey(packageName);
        // Clearing writes an empty string under the same key instead of removing it.
        NativeStorage.nativeSetData(key, "");
    }

    /**
     * @param installPkgName 清除安装组件的时间
     */
    public void clearComponentInstallTime(String installPkgName) {
        String key = makeAppInstallTimeKey(installPkgName);
        NativeStorage.nativeSetData(key, "");
    }

    /**
     * 更新或者设置包的安装时间
     *
     * @param installPkgName
     */
    public void updateComponentInstallTime(String installPkgName) {
        // Stores wall-clock milliseconds as a decimal string, for example under "pkg.Com.Time".
        long installTime = System.currentTimeMillis();

        String key = makeAppInstallTimeKey(installPkgName);

        String timeStr = String.valueOf(installTime);

        NativeStorage.nativeSetData(key, timeStr);
    }

    /**
     * 获取包的安装时间
     *
     * @param installPkgName
     * @return
     */
    public long getComponentInstallTime(String installPkgName) {
        String key = makeAppInstallTimeKey(installPkgName);

        String timeStr = NativeStorage.nativeGetData(key);

        // A missing or cleared entry reads as 0; a non-numeric string makes Long.valueOf throw
        // NumberFormatException.
        if (TextUtils.isEmpty(timeStr))
            return 0;

        return Long.valueOf(timeStr);
    }

    /**
     * 获取资源列表
     */
    public String getAppList() {
        return NativeStorage.nativeGetAppListXml();
    }

    /**
     * 返回SSO认证信息
     */
    public String getSSOInfo() {
        return NativeStorage.nativeGetSSOInfoXml();
    }

    /**
     * 返回保存的验证码图片
     */
    public String getMessageDigest() {
        return NativeStorage.nativeGetMessageDigest();
    }

    /**
     * 返回用户名
     */
    public String getLoginName() {
        return NativeStorage.nativeGetLoginName();
    }

    public SFAuthStatus getAuthStatus() {
        int authReturn = NativeStorage.nativeGetAuthStatus();
        return SFAuthStatus.valueOf(authReturn);
    }

    /***
     * 判断服务器是否是M7.2版本
     *
     * @return
     */
    public boolean isM72Version() {
        String serverVersion = getServerVersion();
        if (TextUtils.isEmpty(serverVersion))
            return false;

        // Any version beginning with "M7.2" matches: "M7.2R1" and "M7.21" give true, while "M7.1"
        // gives false.
        if (serverVersion.length() >= 4 && serverVersion.startsWith("M7.2")) {
            return true;
        }

        return false;
    }

    /**
     * 返回服务器版本
     */
    public String getServerVersion() {
        return NativeStorage.nativeGetServerVersion();
    }

    /**
     * 获取Vpn地址的主机部分
     */
    public String getInputHost() {
        // Passes the VPN address through VpnUtils.getUrlWithoutPath, while getVPNAddress and
        // getInputLineUrl return it unchanged.
        return VpnUtils.getUrlWithoutPath(NativeStorage.nativeGetVPNAddress());
    }

    /**
     * 获取输入的线路
     */
    public String getInputLineUrl() {
        return NativeStorage.nativeGetInputLineUrl();
    }

    /**
     * 获取选择线路的主机部分
     */
    public String getSelectedLineHost() {
        return VpnUtils.getUrlWithoutPath(NativeStorage.nativeGetSelectedLine());
    }

    /**
     * 获取线路地址url
     */
    public String getSelectedLineUrl() {
        return NativeStorage.nativeGetSelectedLineUrl();
    }

    /**
     * 获取域名
     */
    public String getSelectedDomainUrl() {
        return NativeStorage.nativeGetSelectedDomainUrl();
    }

    /**
     * 获取Vpn地址
     */
    public String getVPNAddress() {
        return NativeStorage.nativeGetVPNAddress();
    }

    /**
     * 获取Twfid
     */
    public synchronized String getTwfid() {
        // The only synchronized accessor in this class; it locks the singleton while reading the
        // native value.
        return NativeStorage.nativeGetTwfid();
    }

    /**
     * 是否显示退出按钮
     */
    public boolean isShowExitButton() {
        String exitBtnFlag = NativeStorage.nativeGetExitButton();
        // Only the exact string "1" shows the button.
        return exitBtnFlag.equals("1");
    }

    /******* 获取国密版本 ********/

    public long getGMVersion() {
        String gmValue = NativeStorage.nativeGetGMVersion();
        if (TextUtils.isEmpty(gmValue))
            return 0;

        // Only "1.1", ignoring case, maps to 1; every other value, including empty, maps to 0.
        if ("1.1".equalsIgnoreCase(gmValue)) {
            return 1;
        }

        return 0;
    }

    /**
     * 返回认证的加密串
     */
    public String getAuthCipher() {
        return NativeStorage.nativeGetAuthCipher();
    }

    /**
     * 保存手势密码错误次数
     */
    public void setGestureUnLockErrTimes(int times) {
        // The per-user key is the login name, an underscore and the VPN address. Both are re-read
        // from native storage on each call, so changing the user or the address switches to a
        // different counter.
        String userKey = getLoginName() + "_" + getVPNAddress();
        NativeStorage.nativeSetGestureUnLockErrTimes(userKey, times);
    }

    /**
     * 获取手势密码错误次数
     */
    public int getGestureUnLockErrTimes() {
        // Reads from the same per-user key that setGestureUnLockErrTimes writes.
        String userKey = getLoginName() + "_" + getVPNAddress();
        return NativeStorage.nativeGetGestureUnLockErrTimes(userKey);
    }

    /**
     * 保存手势密码
     */
    public void setGesturePasscode(String passcode) {
        String userKey = getLoginName() + "_" + getVPNAddress();
        NativeStorage.nativeSetGesturePasscode(userKey, passcode);
    }

    /**
     * 获取手势密码
     */
    public String getGesturePasscode() {
        String userKey = getLoginName() + "_" + getVPNAddress();
        return NativeStorage.nativeGetGesturePasscode(userKey);
    }

    /*
    * 认证票据开关是否开启 <br/>
    */
    public boolean isTicketEnable() {
        return NativeStorage.nativeIsTicketEnable();
    }

    /**
     * 获取认证票据类型
     */
    public String getTicketType() {
        return NativeStorage.nativeGetTicketType();
    }

    /**
     * 获取认证票据
     */
    public String getTicketCode() {
        return NativeStorage.nativeGetTicketCode();
    }

    /**
     * 是否开启二维码开关
     */
    public boolean isCanCreateShortcut() {
        String createEwmShortCutFlag = NativeStorage.nativeIsCanCreateShortcut();
        if (TextUtils.isEmpty(createEwmShortCutFlag))
            return false;

        // Only the exact string "1" enables it; empty or any other value gives false.
        if (createEwmShortCutFlag.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取锁屏有效的时间
     */
    public long getLockIntervalTime() {
        return NativeStorage.nativeGetLockIntervalTime();
    }

    /**
     * 设置锁屏状态
     */
    public void setFrozenTime(long value) {
        // Uses the same per-user key as the gesture methods.
        String userKey = getLoginName() + "_" + getVPNAddress();
        NativeStorage.nativeSetFrozenTime(userKey, value);
    }

    /**
     * 获取锁屏状态
     */
    public long getFrozenTime() {
        String userKey = getLoginName() + "_" + getVPNAddress();
        return NativeStorage.nativeGetFrozenTime(userKey);
    }

    public void setHiddenTime(long hiddenTime) {
        // Treats hiddenTime as milliseconds counted back from now. Example: now 100000 and
        // hiddenTime 40000 give 60000; a stored boot time of 52000 differs by 8000, which is above
        // 5000, so it is rewritten, while 58000 differs by 2000 and is kept.
        long currentBootTime = System.currentTimeMillis() - hiddenTime;
        long oldBootTime = getSysBootTime();
        SFLogN.info(TAG, "AppLock update hidden time " + hiddenTime + " bootTime = " + currentBootTime);

        // The hidden time is stored on every call, whether or not the boot time is rewritten.
        NativeStorage.nativeSetHiddenTime(hiddenTime);
        // 启动时间偏差超过阈值时更新启动时间
        if (Math.abs(oldBootTime - currentBootTime) > MAX_FIX_BOOT_TIME_INTERVAL) {
            setSysBootTime(currentBootTime);
        }
    }

    public long getHiddenTime() {
        return NativeStorage.nativeGetHiddenTime();
    }

    public void setSysBootTime(long sysBootTime) {
        NativeStorage.nativeSetSysBootTime(sysBootTime);
    }

    public long getSysBootTime() {
        return NativeStorage.nativeGetSysBootTime();
    }

    /**
     * 保存日志状态
     */
    public void setLogMode(int logMode) {
        NativeStorage.nativeSetLogMode(logMode);
    }

    /**
     * 获取日志状态
     */
    public int getLogMode() {
        return NativeStorage.nativeGetLogMode();
    }

    /**
     * 保存日志等级
     */
    public void setLogLevel(int logLevel) {
        NativeStorage.nativeSetLogLevel(logLevel);
    }

    /**
     * 获取日志等级
     */
    public int getLogLevel() {
        return NativeStorage.nativeGetLogLevel();
    }

    /**
     * 设置匿名认证开关
     */
    public void setNativeAuthEnable(boolean isEnable) {
        NativeStorage.nativeSetNativeAuthEnable(isEnable);
    }

    /**
     * 获取匿名认证开关
     */
    public boolean getNativeAuthEnable() {
        return NativeStorage.nativeGetNativeAuthEnable();
    }

    /**
     * 是否开启防中间人攻击
     */
    public boolean isAntiMITMOpen() {
        return NativeStorage.nativeIsAntiMITMEnable();
    }


    public String getUserNativeAuthConfigWithUserInfo(String key, String loginName) {
        // Builds "<key>_<login>_<vpnAddress>" before the native read.
        String name = buildUserNativeAuthConfigKey(key);
        String userInfo = NativeStorage.nativeGetUserNativeAuthConfig(name);
        if (TextUtils.isEmpty(loginName)) {
            return loginName;
        }
        return userInfo;
    }

    public void setUserNativeAuthConfig(String key, String configString) {
        String name = buildUserNativeAuthConfigKey(key);
        NativeStorage.nativeSetUserNativeAuthConfig(name, configString);
    }


    /**
     * 获取MDM是否注册 区分iOS默认值
     */
    public boolean isMDMRegistered() {
        // Reads a fixed MDM flag key; only "1" counts as registered, so an unset key reads as
        // false.
        boolean result = false;
        String value = NativeStorage.nativeGetData("com.garsadex.data.mdm.register.flag");
        if ("1".equals(value)) {
            result = true;
        }

        return result;
    }

    /**
     * 是否公共用户。
     *
     * @return
     */
    public boolean isPubUser() {
        return NativeStorage.nativeIsPubUser();
    }

    /**
     * 是否允许换壁纸。
     *
     * @return
     */
    public boolean isAllowChangeWallpaper() {
        return NativeStorage.nativeIsAllowChangeWallpaper();
    }

    /**
     * 设置是否注册 区分iOS默认值
     *
     * @param isRegister
     */
    public void setMDMRegistered(boolean isRegister) {
        // Writes "1" or "0" so that isMDMRegistered can read it back.
        String value = "0";
        if (isRegister) {
            value = "1";
        }
        NativeStorage.nativeSetData("com.garsadex.data.mdm.register.flag", value);
    }


    /***
     * 设置自定义背景
     *
     * @param drawable
     */
    public void setNativeAuthBg(Drawable drawable) {
        // Stored by reference; passing null clears it.
        mBgDrawable = drawable;
    }

    /****
     * 获取自定义背景
     *
     * @return
     */
    public Drawable getNativeAuthBg() {
        return mBgDrawable;
    }

    /**
     * 获取重置密码地址
     */
    public String getResetPasswordUrl(String key) {
        // An empty or null key returns "" without a native call; otherwise the value is read under
        // key plus "_RESET_PASSWORD".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return NativeStorage.nativeGetData(key + SUFFIX_RESET_PASSWORD);
    }

    private String buildUserNativeAuthConfigKey(String key) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append("_");
        // The login name and VPN address are fetched on each build, so the key follows the current
        // session.
        builder.append(getLoginName());
        builder.append("_");
        builder.append(getVPNAddress());
        return builder.toString();
    }

    /***********
     * 自定义设置接口
     *********/
    public String getGlobalValue(String key) {

        return NativeStorage.nativeGetData(key);
    }

    public String getGlobalValue(String key, String defValue) {
        // Falls back to defValue when the stored value is null or empty.
        String result = defValue;
        String value = NativeStorage.nativeGetData(key);
        if (!TextUtils.isEmpty(value)) {
            result = value;
        }

        return result;
    }


    public void setGlobalValue(String key, String value) {
        NativeStorage.nativeSetData(key, value);
    }


    private String makeAppMarkKey(String installPkgName) {

        StringBuilder makeBuilder = new StringBuilder();
        makeBuilder.append(installPkgName);
        makeBuilder.append(SUFFIX_COMPONENT_APP_MARK);

        return makeBuilder.toString();
    }

    private String makeAppInstallTimeKey(String installPkgName) {
        StringBuilder builder = new StringBuilder();
        builder.append(installPkgName);
        builder.append(SUFFIX_COMPONENT_INSTALL_TIME);

        return builder.toString();
    }


    /**
     * 获取应用相关SSO Infos，目前返回空串
     *
     * @return
     */
    public String getAppSsoInfo() {
        // Always returns an empty string, which SsoInfoManager's constructor parses as no SSO
        // data.
        return "";
    }

    /**
     * 保存应用相关SSO信息，目前为空实现
     *
     * @param appSsoInfo
     */
    public void commitAppSsoInfo(String appSsoInfo) {
    }


    public static final class SingletonHolder {
        public static final DataStorageManager INSTANCE = new DataStorageManager();
    }

}
