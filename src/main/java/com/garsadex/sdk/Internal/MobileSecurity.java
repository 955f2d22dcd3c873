/*
 * Wraps one native SDK instance, held as the handle mNativePtr, and exposes authentication,
 * tunnel, policy, listener and host-app helpers on top of it. initSDK must run first: it sets up
 * the native libraries and helper managers, works out the final flag bits, creates the native
 * instance and, for sandbox modes, configures the sandbox. Most public methods check the handle
 * with ensureNativePtr, forward to a static native method and turn a nonzero status into
 * SFException. Each listener registry maps a Java listener to the native handle returned at
 * registration, so unregistering can hand that handle back. close destroys the instance and zeroes
 * the handle, after which every guarded method throws.
 */
package com.garsadex.sdk.Internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.atrust.JNIBridge.SdpNativeRequest;
import com.garsadex.atrust.networkmonitor.NetworkMonitor;
import com.garsadex.masterslave.MasterSlaveModeManager;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.storage.SandboxSettings;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.common.network.NetworkConfigManager;
import com.garsadex.sandbox.config.SandboxConfig;
import com.garsadex.sandbox.config.SandboxSdk;
import com.garsadex.sdk.base.SFAppStoreEventListener;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFEventListener;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFFetchSessionListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFPolicyChangeResultListener;
import com.garsadex.sdk.base.SFRaiseAuthorListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKFlags;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUpdateCookiesListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;
import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.base.SFVersionListener;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.check.Validator;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.securedata.SecureDataClear;
import com.garsadex.security.emulator.EmulatorDetector;
import com.garsadex.security.root.RootChecker;

import java.io.Closeable;
import java.io.InputStream;
import java.net.IDN;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileSecurity implements Closeable {
    public static final String TAG = "MobileSecurity";
    /**
     * Opaque native handle from createInstanceNative and passed to nearly every native call; 0
     * means not yet created or already closed, and ensureNativePtr only treats 0 as missing.
     */
    public long mNativePtr;
    public Context mAppContext;
    public SFSDKMode mSDKMode;
    /**
     * Set only at the very end of a successful initSDK and never cleared, so a second initSDK is
     * ignored even after close.
     */
    public boolean mInited = false;
    /**
     * Final flags after initSDK adds the process bit and the default VPN bit; updatePolicy reads
     * this value, not the caller's original flags.
     */
    public int mFlags;
    /**
     * Replaced by a new forwarder on every setAuthResultListener call.
     */
    public AuthResultListener mAuthResultListener = null;
    /**
     * String-keyed copy of the initSDK extras, or null when initSDK got null; isEasyapp reads it.
     */
    public Map<String, String> mExtraMap;
    /**
     * Created with this instance and handed to native by initSandbox, only for the two sandbox
     * modes.
     */
    public SFPolicyChangeResultListener mSFPolicyChangeResultListener = new PolicyResultListener(this);
    /**
     * Each registry maps a listener to its native handle, and each map is also the lock for its
     * own register, unregister and clear steps; keys use the listener's equals and hashCode.
     */
    public Map<SFTunnelStatusListener, Long> mTunnelStatusListeners = new HashMap<SFTunnelStatusListener, Long>();
    public Map<SFTcpServerDisconnectListener, Long> mTcpServerDisconnectListeners = new HashMap<SFTcpServerDisconnectListener, Long>();
    public Map<SFVersionListener, Long> mVersionListeners = new HashMap<SFVersionListener, Long>();
    public Map<SFAppStoreEventListener, Long> mAppStoreEventListeners = new HashMap<SFAppStoreEventListener, Long>();
    public Map<SFLogoutListener, Long> mLogoutListeners = new HashMap<SFLogoutListener, Long>();

    /**
     * initSDK reads the result as a handle when positive, as out of memory when 0 and as a failure
     * when negative.
     */
    public native static long createInstanceNative(int mode, int flags, Map<String, String> extras);

    public native static long setAuthListenerNative(long nativePtr, Object authListener);

    public native static long setPolicyChangeResultListenerNative(long nativePtr, Object authListener);

    /**
     * The wrappers treat 0 as success and any other status as failure. The second string parameter
     * carries the login path in every call shown, not a port number.
     */
    public native static int startPrimaryAuthNative(long nativePtr, String host, String port, Map<String, String> mapPayload);

    public native static String popSessionAuthNative(long nativePtr);

    public native static int getAuthStatusNative(long nativePtr);

    public native static int doSecondaryAuthNative(long nativePtr, int type, Map<String, String> mapUserInput);

    public native static int raiseAuthorNative(long nativePtr, Object raiseAuthorListener);

    public native static int fetchSessionNative(long nativePtr, Object fetchSessionListener);

    public native static int updateCookiesNative(long nativePtr, String key, Object updateCookieListener);

    public native static int executeActionNative(long nativePtr, String action);

    public native static String getInternalConfNative(long nativePtr, String key);

    public native static String getLocalPolicyNative(long nativePtr);

    /**
     * The returned handle is what unregisterTcpDisconnectedListenerNative later expects, which is
     * why the Java side stores it per listener.
     */
    public native static long registerTcpDisconnectedListenerNative(long nativePtr, Object listener);

    public native static void unregisterTcpDisconnectedListenerNative(long nativePtr, long handle);

    public native static boolean startTicketAuthNative(long nativePtr);

    public native static boolean supportTicketAuthNative(long nativePtr);

    public native static void startSessionAuthNative(long nativePtr, String session);

    public native static void cancelNative(long nativePtr);

    public native static void logoutNative(long nativePtr);

    public native static void destroyInstanceNative(long nativePtr);

    public native static long registerTunnelListenerNative(long nativePtr, Object listener);

    public native static void unregisterTunnelListenerNative(long nativePtr, long handle);

    public native static int queryTunnelStatusNative(long nativePtr);

    public native static String[] getWhiteAppListNative(long nativePtr);

    public native static String[] getWhiteSignatureListNative(long nativePtr);

    public native static int setWhiteAppListNative(long nativePtr, String[] appList);

    public native static int setWhiteSignatureListNative(long nativePtr, String[] signatureList);

    public native static boolean notifyClientOnlineNative(long nativePtr, String bssid, String ssid, String ipAndMask);

    public native static int regetRandCodeNative(long nativePtr, Object bitmapHandler);

    public native static int regetSmsCodeNative(long nativePtr, Object textViewHandler);

    public native static int resetPasswordNative(long nativePtr, String oldPwd, String newPwd, Object handler);

    public native static String getSdkVersionNative(long nativePtr);

    public native static boolean setNetworkWhitelistNative(long nativePtr, String jsonStr);

    public native static void dispatchC(String intentAction, String type, String url, Object downLoadListener);

    public native static void startSelectLineNative(long nativePtr, String url, Object listener);

    public native static String getVersionConfNative(long nativePtr);

    public native static long registerVersionChangedListenerNative(long nativePtr, Object handler);

    public native static void unregisterVersionChangedListenerNative(long nativePtr, long listenerPtr);

    public native static long getForwardPortNative();

    public native static long registerAppStoreEventListenerNative(long nativePtr, Object handler);

    public native static void unregisterAppStoreEventListenerNative(long nativePtr, long listenerPtr);

    public native static long registerLogoutListenerNative(long nativePtr, Object listener);

    public native static void unregisterLogoutListenerNative(long nativePtr, long listenerPtr);

    public native static long registerSFEventCallBackListenerNative(long nativePtr, Object listener);

    public native static void unregisterSFEventCallBackListenerNative(long nativePtr);

    public native static int updatePolicyNative(long nativePtr, String jsonPolicy);

    public native static void setSpaConfigNative(long nativePtr, String config, Object setSpaConfigListener);

    public native static void setOptionsNative(long nativePtr, String key, String value);

    public native static String getOptionsNative(long nativePtr, String key);

    public native static void nativeExitNative();

    public native static boolean isSecureAppForCurrentHostAppNative(long nativePtr);

    /**
     * Every setup step runs before createInstanceNative. If creation or a later check throws,
     * mInited stays false and a new call repeats the whole sequence.
     */
    public synchronized void initSDK(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        if (mInited) {
            SFLogN.warn(TAG, "You have initialized this object and cannot be initialized twice, this time will be ignored!");
            return;
        }

        // Falls back to the given context when it has no application context, so mAppContext is
        // never left null by this step.
        if (context.getApplicationContext() == null) {
            mAppContext = context;
        }else{
            mAppContext = context.getApplicationContext();
        }

        JniTool.setContext(mAppContext);
        LoadLibraryHelper.load();
        NetworkMonitor.getInstance().startMonitor(mAppContext);
        //设置context 到SandboxManager
        SandboxManager.setContext(context);

        GarsadexCore.init2(context);
        DeviceIdCacheManager.getInstance().init(mAppContext);

        //初始化网络配置管理
        NetworkConfigManager.getInstance().register(mAppContext);
        //初始化上报管理类
        ReportKeys.init();
        SdpNativeRequest.LoadLib();
        // Exactly one of the main-process and child-process bits is added. A process whose name
        // cannot be found counts as a child process.
        if (isMainProcess(context)) {
            flags |= SFSDKFlags.FLAGS_MAIN_PROCESS;
        } else {
            flags |= SFSDKFlags.FLAGS_CHILD_PROCESS;
        }
        initBugly(context);

        // With neither VPN mode bit set, the TCP mode bit is added. When both are set, both are
        // kept unchanged.
        if (((flags & SFSDKFlags.FLAGS_VPN_MODE_TCP) == 0)
                && ((flags & SFSDKFlags.FLAGS_VPN_MODE_L3VPN) == 0)) {
            flags = flags | SFSDKFlags.FLAGS_VPN_MODE_TCP;
        }

        // Throws IllegalArgumentException for a flag value out of range, before any native
        // instance exists.
        checkFlagsIsVaild(flags);
        mExtraMap = checkAndConvertExtraMap(extras);

        // On success this handle is kept in mNativePtr, which initSandbox below already needs.
        mNativePtr = createInstanceNative(mode.intValue(), flags, mExtraMap);
        if(mNativePtr < 0) {
            throwNativeExcuException();
        } else if(mNativePtr == 0) {
            throw new OutOfMemoryError("out of memory.");
        }

        // Runs before mSDKMode and mInited are set. It relies only on mNativePtr, through
        // getLocalPolicy and setPolicyChangeResultListener.
        initSandbox(context, mode, flags, extras);

        mSDKMode = mode;
        mInited = true;
        mFlags = flags;

        // Only logs. A missing version asset is ignored and does not affect initialization.
        printVersionInfo();
    }

    /**
     * After close this returns false even though mInited stays true, because the handle is then 0.
     */
    public boolean isInited() {
        return mInited && mNativePtr != 0;
    }

    /**
     * The two values are native logger levels passed through as they are: 3 when debug logging is
     * on, 4 when it is off.
     */
    public void enableDebugLog(boolean enableDebugLog) {
        if (enableDebugLog) {
            SFLogN.info(TAG, "enableDebugLog true, open debug log");
            SFLogN.setLogLevelNative(3);
        } else {
            SFLogN.info(TAG, "enableDebugLog false, close debug log");
            SFLogN.setLogLevelNative(4);
        }
    }

    private void initBugly(Context context) {
    }

    /**
     * Native values of 0 or below map to AuthStatusNone and positive ones go through
     * SFAuthStatus.valueOf; for example, -1 gives AuthStatusNone. Each call logs the raw value at
     * error level.
     */
    public synchronized SFAuthStatus getAuthStatus() {
        ensureNativePtr();

        int value = getAuthStatusNative(mNativePtr);
        SFLogN.error(TAG, "getAuthStatus status:" + value);
        if (value > 0) {
            return SFAuthStatus.valueOf(value);
        } else {
            return SFAuthStatus.AuthStatusNone;
        }
    }

    private final void throwIllegalArgumentException(final String messageString) {
        throw new IllegalArgumentException(messageString);
    }

    /**
     * Guard used by nearly every wrapper. It throws SFException when the handle is 0, which means
     * initSDK was never called or close has run.
     */
    private final void ensureNativePtr() {
        if (mNativePtr == 0) {
            throw new SFException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
        }
    }


    private final void ensureSandboxMode() {
        if (mSDKMode == SFSDKMode.MODE_SANDBOX) {
            throw new SFException("模式错误! 当前模式不能调用此API");
        }
    }

    /**
     * Rejects only MODE_SANDBOX, so VPN and VPN-with-sandbox modes pass.
     */
    private final void ensureVpnMode() {
        if (mSDKMode == SFSDKMode.MODE_SANDBOX) {
            throw new SFException("模式错误! 当前模式不能调用此API");
        }
    }

    /**
     * Generic failure for a nonzero native status. The original status code is not included in the
     * exception.
     */
    private final void throwNativeExcuException() {
        throw new SFException("Native方法执行失败! 可能原因\n1.内存不够 2.参数不合法");
    }

    /**
     * Even a null listener is wrapped in an AuthResultForwarder, so native always receives a
     * non-null object; the null case is only logged.
     */
    public void setAuthResultListener(SFAuthResultListener authListener) {
        ensureNativePtr();

        if (authListener == null) {
            SFLogN.info(TAG, "setAuthResultListener listener is null, will no auth call back.");
        }

        mAuthResultListener = new AuthResultForwarder(this, authListener);
        setAuthListenerNative(mNativePtr, mAuthResultListener);
    }

    /**
     * Unlike the auth listener, this one is passed to native as is, including null.
     */
    public void setPolicyChangeResultListener(SFPolicyChangeResultListener sfPolicyChangeResultListener) {
        ensureNativePtr();

        if (sfPolicyChangeResultListener == null) {
            SFLogN.info(TAG, "setPolicyChangeResultListener listener is null, will no auth call back.");
        }

        setPolicyChangeResultListenerNative(mNativePtr, sfPolicyChangeResultListener);
    }

    /**
     * The URL has all whitespace removed and its host labels converted to ASCII with IDN.toASCII
     * before native sees it. An empty result throws IllegalArgumentException, and so does an empty
     * login path.
     */
    public synchronized void startPrimaryAuth(String url, String loginPage, String stringUserData) {
        ensureNativePtr();
        String strUrl = getStringWithoutSpace(url);
        if (TextUtils.isEmpty(strUrl)) {
            throwIllegalArgumentException("url不合法！");
        }

        if (TextUtils.isEmpty(loginPage)) {
            throwIllegalArgumentException("认证路径不能为空！");
        }

        Map<String, String> aPayload = new HashMap<String, String>();
        String authUserData = stringUserData;
        // A null user-data string becomes empty, so the payload always carries the user-content
        // key.
        if (null == stringUserData) {
            authUserData = "";
        }

        aPayload.put("kAuthKeyUserContentData", authUserData);
        String ascPunycode = IDN.toASCII(strUrl);
        if (startPrimaryAuthNative(mNativePtr, ascPunycode, loginPage, aPayload) != 0) {
            throwNativeExcuException();
        }
    }

    /**
     * Fixed login path for password login. The user name must be non-empty, but an empty password
     * is accepted; only null is rejected.
     */
    public synchronized void startPasswordAuth(String url, String user, String password) {
        ensureNativePtr();

        String strUrl = getStringWithoutSpace(url);
        if (TextUtils.isEmpty(strUrl)) {
            throwIllegalArgumentException("url不合法！");
        }

        if (TextUtils.isEmpty(user)) {
            throwIllegalArgumentException("用户名不能为空！");
        }

        if (password == null) {
            throwIllegalArgumentException("passWord不能为空！");
        }
        String ascPunycode = IDN.toASCII(strUrl);

        Map<String, String> aPayload = new HashMap<String, String>();
        aPayload.put("svpn_name", user);
        aPayload.put("svpn_password", password);

        if (startPrimaryAuthNative(mNativePtr, ascPunycode, "/por/login_psw.csp", aPayload) != 0) {
            throwNativeExcuException();
        }
    }

    /**
     * Reads three internal settings in turn. Public users are refused first, then users who are
     * not local. Otherwise the result is whether chg_pwd_enable equals "1"; for example, isPubUser
     * "0", isLocal "1" and chg_pwd_enable "1" give true.
     */
    public synchronized boolean allowResetPassword() {
        ensureNativePtr();

        if (TextUtils.equals(getInternalConf("isPubUser"), "1")) {
            SFLogN.debug(TAG, "pubUser not allowResetPassword");
            return false;
        } else if (!TextUtils.equals(getInternalConf("isLocal"), "1")) {
            SFLogN.debug(TAG, "external user not allowResetPassword");
            return false;
        }
        return TextUtils.equals(getInternalConf("chg_pwd_enable"), "1");
    }

    /**
     * Fixed certificate login path. The certificate path must be non-empty, while the password may
     * be null and is stored in the payload as is.
     */
    public synchronized void startCertAuth(String url, String certPath, String certPwd) {
        ensureNativePtr();

        String strUrl = getStringWithoutSpace(url);
        if (TextUtils.isEmpty(strUrl)) {
            throwIllegalArgumentException("url不合法！");
        }

        if (TextUtils.isEmpty(certPath)) {
            throwIllegalArgumentException("证书路径不能为空！");
        }
        Map<String, String> aPayload = new HashMap<String, String>();
        aPayload.put("svpn_cert_path", certPath);
        aPayload.put("svpn_cert_password", certPwd);

        String ascPunycode = IDN.toASCII(strUrl);
        // The catch only prints the stack trace and rethrows the same exception, so callers still
        // see the SFException or runtime error unchanged.
        try {
            if (startPrimaryAuthNative(mNativePtr, ascPunycode, "/por/login_cert.csp", aPayload) != 0) {
                throwNativeExcuException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Code-based login on its own fixed path. Both the URL after whitespace removal and the code
     * must be non-empty, or IllegalArgumentException is thrown.
     */
    public synchronized void startDingTalkAuth(String url, String code) {
        ensureNativePtr();

        String strUrl = getStringWithoutSpace(url);
        if (!TextUtils.isEmpty(strUrl)) {

        } else {
            throwIllegalArgumentException("url不合法！");
        }

        if (!TextUtils.isEmpty(code)) {

        } else {
            throwIllegalArgumentException("code不能为空！");
        }

        Map<String, String> aPayload = new HashMap<String, String>();
        aPayload.put("dingtalk_code", code);

        try {
            if (startPrimaryAuthNative(mNativePtr, IDN.toASCII(strUrl), "/por/login_dingtalk.csp", aPayload) != 0) {
                throwNativeExcuException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * An empty session returns after logging, before the handle check, so this path never throws
     * even on an uninitialized object.
     */
    public synchronized void startSessionAuth(String session) {
        if (TextUtils.isEmpty(session)) {
            SFLogN.error2(TAG, "startSessionAuth failed", "session is empty:" + session);
            return;
        }

        ensureNativePtr();
        startSessionAuthNative(mNativePtr, session);
    }


    public synchronized String popSessionAuth() {
        ensureNativePtr();
        return popSessionAuthNative(mNativePtr);
    }


    /**
     * AUTH_TYPE_UNKNOWN is refused before native is called. The payload map is passed as given,
     * with no null check.
     */
    public synchronized void doSecondaryAuth(SFAuthType type, Map<String, String> payload) {
        ensureNativePtr();
        if (type == SFAuthType.AUTH_TYPE_UNKNOWN) {
            throwIllegalArgumentException("参数错误! 可能原因\u30001.认证类型非法");
        }

        if (doSecondaryAuthNative(mNativePtr, type.intValue(), payload) != 0) {
            throwNativeExcuException();
        }
    }

    /**
     * An empty key is logged and gives null instead of calling native; the handle is still checked
     * first.
     */
    public String getInternalConf(String key) {
        ensureNativePtr();

        if (TextUtils.isEmpty(key)) {
            SFLogN.error(TAG, "getInternalConf arg valid");
            return null;
        } else {
            return getInternalConfNative(mNativePtr, key);
        }
    }

    /**
     * Empty URLs and null listeners are logged and ignored, with no exception. The URL is only
     * IDN-converted here, without the whitespace stripping the auth methods apply.
     */
    public void startSelectLine(String url, SFLineResultListener handler) {
        if (TextUtils.isEmpty(url)) {
            SFLogN.error2(TAG, "startSelectLine failed", "host is empty:" + url);
            return;
        }

        if (handler == null) {
            SFLogN.error2(TAG, "startSelectLine failed", "listener is null");
            return;
        }

        String ascPunycode = IDN.toASCII(url);
        startSelectLineNative(mNativePtr, ascPunycode, handler);
    }

    /**
     * The session arrives later through the listener. Only a nonzero status returned right away
     * throws here.
     */
    public synchronized void fetchSession(SFFetchSessionListener fetchSessionListener) {
        ensureNativePtr();
        if (fetchSessionNative(mNativePtr, fetchSessionListener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void updateCookies(String cookies, SFUpdateCookiesListener listener) {
        ensureNativePtr();
        if (updateCookiesNative(mNativePtr, cookies, listener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void executeAction(String action) {
        ensureNativePtr();
        if (executeActionNative(mNativePtr, action) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void cancelAuth() {
        ensureNativePtr();
        cancelNative(mNativePtr);
    }

    public synchronized boolean startTicketAuth() {
        ensureNativePtr();
        return startTicketAuthNative(mNativePtr);
    }

    public synchronized boolean supportTicketAuth() {
        ensureNativePtr();
        return supportTicketAuthNative(mNativePtr);
    }

    public synchronized void logout() {
        ensureNativePtr();
        logoutNative(mNativePtr);
    }


    public synchronized void regetRandCode(SFRegetRandCodeListener bitmapLisntener) {
        ensureNativePtr();
        if (regetRandCodeNative(mNativePtr, bitmapLisntener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void regetSmsCode(SFRegetSmsListener textViewListener) {
        ensureNativePtr();
        if (regetSmsCodeNative(mNativePtr, textViewListener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void resetPassword(String oldPwd, String newPwd, SFResetPasswordListener textViewListener) {
        ensureNativePtr();
        if (resetPasswordNative(mNativePtr, oldPwd, newPwd, textViewListener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized String getSdkVersion() {
        ensureNativePtr();
        return getSdkVersionNative(mNativePtr);
    }

    public synchronized String[] getWhiteAppList() {
        ensureNativePtr();
        return getWhiteAppListNative(mNativePtr);
    }

    public synchronized String[] getWhiteSignatureList() {
        ensureNativePtr();
        return getWhiteSignatureListNative(mNativePtr);
    }

    /**
     * The app list is set first. If it fails, the signature list is not attempted; if the
     * signature list then fails, the app list change already made stays in place.
     */
    public synchronized void setWhiteAppList(String[] appList, String[] signatureList) {
        ensureNativePtr();
        if (setWhiteAppListNative(mNativePtr, appList) != 0) {
            throwNativeExcuException();
        }

        if (setWhiteSignatureListNative(mNativePtr, signatureList) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void raiseAuthor(SFRaiseAuthorListener raiseAuthorListener) {
        ensureNativePtr();
        if (raiseAuthorNative(mNativePtr, raiseAuthorListener) != 0) {
            throwNativeExcuException();
        }
    }

    public synchronized void setSpaConfig(String config, SFSetSpaConfigListener l) {
        ensureNativePtr();
        setSpaConfigNative(mNativePtr, config, l);
    }

    public synchronized boolean notifyClientOnline(String bssid, String ssid, String ipAndMask) {
        ensureNativePtr();

        return notifyClientOnlineNative(mNativePtr, bssid, ssid, ipAndMask);
    }

    /**
     * A negative native status is logged and reported as OFFLINE rather than passed to valueOf.
     */
    public synchronized SFTunnelStatus queryTunnelStatus() {
        ensureNativePtr();
        ensureVpnMode();

        int status = queryTunnelStatusNative(mNativePtr);
        if (status >= 0) {
            return SFTunnelStatus.valueOf(status);
        }
        SFLogN.error(TAG, "queryTunnelStatus error status " + status);
        return SFTunnelStatus.OFFLINE;
    }

    /**
     * A listener already in the map is ignored. A zero handle from a failed native registration is
     * still stored, so a later register of the same listener counts as a duplicate and unregister
     * only removes the entry.
     */
    public void registerTunnelStatusListener(SFTunnelStatusListener listener) {
        ensureNativePtr();
        ensureVpnMode();

        synchronized (mTunnelStatusListeners) {
            if (mTunnelStatusListeners.get(listener) != null) {
                SFLogN.warn(TAG, "already register, noting to do.");
            } else {
                long nativePtr = registerTunnelListenerNative(mNativePtr, listener);
                if (nativePtr == 0) {
                    SFLogN.error(TAG, "register Native TunnelStatusListener failed!");
                }
                mTunnelStatusListeners.put(listener, nativePtr);
            }
        }
    }

    /**
     * A listener never registered means no native call, and the remove does nothing.
     */
    public void unregisterTunnelStatusListener(SFTunnelStatusListener listener) {
        ensureNativePtr();
        ensureVpnMode();

        synchronized (mTunnelStatusListeners) {
            Long nativePtr = mTunnelStatusListeners.get(listener);
            if (nativePtr != null && nativePtr != 0) {
                unregisterTunnelListenerNative(mNativePtr, nativePtr);
            }
            mTunnelStatusListeners.remove(listener);
        }
    }

    /**
     * Unregisters every stored nonzero handle from native, then empties the map, all under the
     * map's lock.
     */
    public void clearTunnelStatusListeners() {
        ensureNativePtr();
        ensureVpnMode();

        synchronized (mTunnelStatusListeners) {
            Collection<Long> set = mTunnelStatusListeners.values();
            for (Long item : set) {
                long nativePtr = item;
                if (nativePtr != 0) {
                    unregisterTunnelListenerNative(mNativePtr, nativePtr);
                }
            }
            mTunnelStatusListeners.clear();
        }
    }

    /**
     * Safe to call twice, because the second call finds the handle at 0. Listener maps are not
     * touched, and every later unregister call throws at ensureNativePtr, so listeners must be
     * removed before closing.
     */
    @Override
    synchronized public void close() {
        if (mNativePtr != 0) {
            destroyInstanceNative(mNativePtr);
            mNativePtr = 0;
        }
    }

    /**
     * The native dispatch takes no instance handle, but the call still requires an initialized
     * instance.
     */
    public void dispatch(final String action, final String type, final String url, final Object downLoadListener) {
        ensureNativePtr();
        dispatchC(action, type, url, downLoadListener);
    }

    /**
     * Compares this process's name with the package name, which by Android default is the name of
     * an app's main process. A missing process name gives false.
     */
    public boolean isMainProcess(Context context) {
        if (context == null) {
            SFLogN.error(TAG, "isMainProcess arg valid");
            return false;
        }

        String curProcess = getCurrentProcessName(context);
        String packageName = context.getPackageName();

        if (packageName.equals(curProcess)) {
            SFLogN.info(TAG, "isMainProcess is true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the manifest meta-data host_data is non-empty; initSandbox requires the same entry
     * when the sub-application flag is set.
     */
    public boolean isSubApp(Context context) {
        String info = StoreInfoManager.getInstance().getMetaData(context, "host_data");
        if (TextUtils.isEmpty(info)) {
            SFLogN.info(TAG, "isSubApp false");
            return false;
        }
        return true;
    }

    //是否是EasyAPP类型 true是，false否
    public boolean isEasyapp() {
        // Depends only on the KEncapType key in the converted extras, so it is false before
        // initSDK or when extras were null.
        return mExtraMap != null && mExtraMap.containsKey("KEncapType");
    }

    /**
     * The root check runs in Java and does not use the handle; the handle is still required.
     */
    public synchronized boolean isDeviceRooted() {
        ensureNativePtr();

        return RootChecker.isRooted();
    }

    public boolean isRunOnEmulator() {
        ensureNativePtr();

        return EmulatorDetector.getInstance().isEmulator();
    }

    public void nativeExit() {
        nativeExitNative();
    }

    /**
     * The Java-side manager registration happens first and stays in place even when the native
     * registration returns 0; that failure is only logged.
     */
    public void registerSFEventListener(SFEventListener sfEventListener) {
        ensureNativePtr();
        if (sfEventListener == null) {
            SFLogN.error2(TAG, "registerSFEventListener failed", "listener is null");
            return;
        }
        MasterSlaveModeManager.getInstance().registerSFAppCallbackListener(sfEventListener);
        long nativeListernPtr = registerSFEventCallBackListenerNative(mNativePtr, sfEventListener);
        if (nativeListernPtr == 0) {
            SFLogN.error2(TAG, "registerSFEventListener failed", "nativeListernPtr is null");
            return ;
        }
    }

    /**
     * The native unregister takes only the instance handle, not the listener, so it drops whatever
     * native event callback that instance holds.
     */
    public void unregisterSFEventListener(SFEventListener sfEventListener) {
        ensureNativePtr();
        if (sfEventListener == null) {
            SFLogN.error2(TAG, "unregisterSFEventListener failed", "listener is null");
            return ;
        }
        MasterSlaveModeManager.getInstance().unRegisterSFAppCallbackListener(sfEventListener);
        unregisterSFEventCallBackListenerNative(mNativePtr);
    }

    public synchronized void clearApplicationData() {
        ensureNativePtr();
        // Uses the context held by GarsadexCore, not mAppContext.
        new SecureDataClear(GarsadexCore.getContext()).clearSecureData();
    }

    /**
     * Requires FLAGS_SUPPORT_MANAGE_POLICY in mFlags, one of the two sandbox modes and a non-empty
     * string accepted by Validator. The policy then goes to SandboxSdk rather than native, and
     * once all checks pass the result is always UPDATE_POLICY_SUCCESS.
     */
    public synchronized SFUpdatePolicyErrorCode updatePolicy(String jsonPolicy) {
        ensureNativePtr();
        if ((mFlags & SFSDKFlags.FLAGS_SUPPORT_MANAGE_POLICY) == 0) {
            throwIllegalArgumentException("FLAGS_SUPPORT_MANAGE_POLICY没有设置不能使用此接口");
        }

        if (mSDKMode != SFSDKMode.MODE_SANDBOX && mSDKMode != SFSDKMode.MODE_VPN_SANDBOX) {
            throwIllegalArgumentException("模式错误! 当前模式不能调用此API");
        }
        if (TextUtils.isEmpty(jsonPolicy)) {
            throwIllegalArgumentException("参数不能为空！");
        }

        if (!Validator.isValid(jsonPolicy)) {
            throwIllegalArgumentException("参数不是json字符串");
        }
        SandboxSdk.getInstance().updatePolicy(jsonPolicy);
        return SFUpdatePolicyErrorCode.UPDATE_POLICY_SUCCESS;
    }

    /**
     * A null or empty policy comes back unchanged; anything else is trimmed.
     */
    public String getLocalPolicy() {
        ensureNativePtr();

        String strPolicy = getLocalPolicyNative(mNativePtr);
        return TextUtils.isEmpty(strPolicy) ? strPolicy : strPolicy.trim();
    }

    /**
     * Logs the UTF-8 text of the version.txt asset. Any failure, including a missing asset, is
     * swallowed, and closeQuietly is given the stream even when open failed and it is still null.
     */
    private void printVersionInfo() {
        InputStream is = null;

        try {
            is = mAppContext.getAssets().open("version.txt");
            SFLogN.info(TAG, "version:\n" + IoUtils.readString(is, "UTF-8"));
        } catch (Exception e) {
            //do nothing
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Needs no native instance; the upload goes straight to the logger.
     */
    public void uploadLogReport(SFUploadLogListner listener) {
        SFLogN.uploadLogs(listener);
    }

    /**
     * Unlike the tunnel registry, only a nonzero handle is stored, so a failed registration leaves
     * no entry and can be retried.
     */
    public void registerTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        ensureNativePtr();

        synchronized (mTcpServerDisconnectListeners) {
            if (mTcpServerDisconnectListeners.get(listener) != null) {
                SFLogN.warn(TAG, "registerTcpServerDisconnectedListener already register, nothing to do.");
            } else {
                long nativePtr = registerTcpDisconnectedListenerNative(mNativePtr, listener);

                if (nativePtr == 0) {
                    SFLogN.error(TAG, "registerTcpDisconnectedListenerNative failed!");
                } else {
                    mTcpServerDisconnectListeners.put(listener, nativePtr);
                }
            }
        }
    }

    public void unregisterTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
        ensureNativePtr();

        synchronized (mTcpServerDisconnectListeners) {
            Long nativePtr = mTcpServerDisconnectListeners.get(listener);

            if (nativePtr != null && nativePtr != 0) {
                unregisterTcpDisconnectedListenerNative(mNativePtr, nativePtr);
            }
            mTcpServerDisconnectListeners.remove(listener);
        }
    }

    /**
     * Same rules as the TCP listener registry: duplicates are ignored and only nonzero handles are
     * stored.
     */
    public void registerVersionChangedListener(SFVersionListener listener) {
        ensureNativePtr();

        synchronized (mVersionListeners) {
            if (mVersionListeners.get(listener) != null) {
                SFLogN.warn(TAG, "registerVersionChangedListener already register, nothing to do.");
            } else {
                long nativePtr = registerVersionChangedListenerNative(mNativePtr, listener);

                if (nativePtr == 0) {
                    SFLogN.error(TAG, "registerVersionChangedListener failed!");
                } else {
                    mVersionListeners.put(listener, nativePtr);
                }
            }
        }
    }

    public void unregisterVersionChangedListener(SFVersionListener listener) {
        ensureNativePtr();

        synchronized (mVersionListeners) {
            Long nativePtr = mVersionListeners.get(listener);

            if (nativePtr != null && nativePtr != 0) {
                unregisterVersionChangedListenerNative(mNativePtr, nativePtr);
            }
            mVersionListeners.remove(listener);
        }
    }

    public String getVersionConf() {
        ensureNativePtr();
        return getVersionConfNative(mNativePtr);
    }

    /**
     * An empty string returns false without calling native.
     */
    public synchronized boolean setNetworkWhitelist(String jsonString) {
        ensureNativePtr();

        if (TextUtils.isEmpty(jsonString)) {
            return false;
        }
        return setNetworkWhitelistNative(mNativePtr, jsonString);
    }

    /**
     * Duplicates are ignored and a zero handle is logged and not stored.
     */
    public void registerAppStoreEventListener(SFAppStoreEventListener listener) {
        ensureNativePtr();

        synchronized (mAppStoreEventListeners) {
            if (mAppStoreEventListeners.get(listener) != null) {
                SFLogN.warn(TAG, "registerAppStoreEventListener already register, nothing to do.");
            } else {
                long nativePtr = registerAppStoreEventListenerNative(mNativePtr, listener);
                if (nativePtr == 0) {
                    SFLogN.error(TAG, "registerAppStoreEventListener failed!");
                } else {
                    mAppStoreEventListeners.put(listener, nativePtr);
                }
            }
        }
    }

    public void unregisterAppStoreEventListener(SFAppStoreEventListener listener) {
        ensureNativePtr();

        synchronized (mAppStoreEventListeners) {
            Long nativePtr = mAppStoreEventListeners.get(listener);

            if (nativePtr != null && nativePtr != 0) {
                unregisterAppStoreEventListenerNative(mNativePtr, nativePtr);
            }
            mAppStoreEventListeners.remove(listener);
        }
    }

    /**
     * A null listener is logged and ignored. Here only a -1 handle counts as failure and stays out
     * of the map; any other value, 0 included, is stored.
     */
    public void registerLogoutListener(SFLogoutListener listener) {
        ensureNativePtr();
        if (listener == null) {
            SFLogN.error2(TAG, "registerLogoutListener failed", "listener is null");
            return;
        }
        synchronized (mLogoutListeners) {
            if (mLogoutListeners.get(listener) != null) {
                SFLogN.warn(TAG, "listener already register, nothing to do.");
            } else {
                long nativePtr = registerLogoutListenerNative(mNativePtr, listener);
                if (nativePtr == -1) {
                    SFLogN.error2(TAG, "registerLogoutListenerNative failed", "maybe low memory!");
                } else {
                    mLogoutListeners.put(listener, nativePtr);
                }
            }
            SFLogN.debug(TAG, "after registerLogoutListener size=%d", mLogoutListeners.size());
        }
    }

    public void unregisterLogoutListener(SFLogoutListener listener) {
        ensureNativePtr();
        if (listener == null) {
            SFLogN.error2(TAG, "unregisterLogoutListener failed", "listener is null");
            return;
        }
        synchronized (mLogoutListeners) {
            Long nativePtr = mLogoutListeners.get(listener);

            if (nativePtr != null && nativePtr != 0) {
                unregisterLogoutListenerNative(mNativePtr, nativePtr);
            }
            mLogoutListeners.remove(listener);
            SFLogN.debug(TAG, "after unregisterLogoutListener size=%d", mLogoutListeners.size());
        }
    }

    /**
     * Unregisters every stored nonzero handle from native, then empties the map.
     */
    public void clearLogoutListeners() {
        ensureNativePtr();

        synchronized (mLogoutListeners) {
            Collection<Long> set = mLogoutListeners.values();
            for (Long item : set) {
                long nativePtr = item;
                if (nativePtr != 0) {
                    unregisterLogoutListenerNative(mNativePtr, nativePtr);
                }
            }
            mLogoutListeners.clear();
        }
    }

    /**
     * Static and needs no instance, so it works before initSDK.
     */
    public static long getForwardPort() {
        SFLogN.info(TAG, "getForwardPort invoke!");
        return getForwardPortNative();
    }

    /**
     * The value must be a non-empty string that Validator accepts; the key is sent by its
     * stringValue.
     */
    public synchronized void setSDKOptions(SFSDKOptions key, String value) {
        ensureNativePtr();
        if (key == null) {
            throwIllegalArgumentException("key不能为空！");
        }

        if (TextUtils.isEmpty(value)) {
            throwIllegalArgumentException("value不能为空！");
        }

        if (!Validator.isValid(value)) {
            throwIllegalArgumentException("value不是json字符串");
        }
        setOptionsNative(mNativePtr, key.stringValue(), value);
    }

    public synchronized String getOptions(SFSDKOptions key) {
        ensureNativePtr();
        if (key == null) {
            throwIllegalArgumentException("key不能为空！");
        }
        return getOptionsNative(mNativePtr, key.stringValue());
    }

    /**
     * Compares with "1" from the constant side, so a null setting gives false instead of throwing.
     */
    public boolean isSavePwdEnabled() {
        return "1".equals(getInternalConfNative(mNativePtr, "enablesavepwd"));
    }

    public boolean isAutoLoginEnabled() {
        return "1".equals(getInternalConfNative(mNativePtr, "enableautologin"));
    }

    /**
     * Online only when the login_state setting equals "2"; any other value, null included, gives
     * false.
     */
    public boolean isOnline() {
        ensureNativePtr();
        return "2".equals(getInternalConfNative(mNativePtr, "login_state"));
    }


    public String getSDKLogDir() {
        return SFLogN.getSDKLogDir();
    }

    /**
     * Null when the package is not installed or has no launchable activity.
     */
    private Intent getHostAppLauncherIntent(String hostappPackage) {
        return mAppContext.getPackageManager().getLaunchIntentForPackage(hostappPackage);
    }

    /**
     * Finds the base intent of the task that holds the activity. A negative task id gives null
     * straight away; otherwise the app's own tasks are tried on Lollipop and later, then the
     * recent-task list. The do-while(false) makes one pass and then falls through to the return.
     */
    private Intent getHostAppCallbackIntent(Activity app) {
        int taskId = app.getTaskId();
        if (taskId < 0) {
            SFLogN.error(TAG, "taskId invalid: " + taskId);
            return null;
        }

        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        Intent intent = null;
        do {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.AppTask> taskList = manager.getAppTasks();
                if (taskList != null) {
                    for (ActivityManager.AppTask task : taskList) {
                        ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                        if (taskInfo != null && taskInfo.id == taskId) {
                            intent = taskInfo.baseIntent;
                            break;
                        }
                    }
                }
            }

            // fall back to the recent task list when the task was not found above
            if (intent == null) {
                // Looks at no more than 100 recent tasks; RECENT_WITH_EXCLUDED also includes tasks
                // hidden from the recents screen.
                List<ActivityManager.RecentTaskInfo> taskList = manager.getRecentTasks(100, ActivityManager.RECENT_WITH_EXCLUDED);
                if (taskList != null) {
                    for (ActivityManager.RecentTaskInfo taskInfo : taskList) {
                        if (taskInfo.id == taskId) {
                            intent = taskInfo.baseIntent;
                            break;
                        }
                    }
                }
            }
        } while (false);

        return intent;
    }

    /**
     * Without a launch intent for the package this logs and returns. The callback intent may be
     * null and is still added as an extra, next to this app's package name, so the host app can
     * return to the calling task.
     */
    public synchronized void launcherHostApp(Activity app, String hostappPackage) {
        Intent launcherHostAppIntent = getHostAppLauncherIntent(hostappPackage);
        if (launcherHostAppIntent == null) {
            SFLogN.error2(TAG, "launcherHostApp failed", "no launch intent for:" + hostappPackage);
            return;
        }
        Intent callbackIntent = getHostAppCallbackIntent(app);
        launcherHostAppIntent.putExtra(MasterSlaveModeManager.EXTRA_GO_BACK_PACKAGE, app.getPackageName());
        launcherHostAppIntent.putExtra("com.garsadex.easyapp.extra_hostapp_go_back_base_intent", callbackIntent);
        app.startActivity(launcherHostAppIntent);
    }

    /**
     * True when the device lock screen needs a PIN, pattern or password; the native handle is only
     * checked, not used.
     */
    public boolean isKeyguardSecure() {
        ensureNativePtr();

        Context appContext = GarsadexCore.getContext();
        KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean ret = km.isKeyguardSecure();
        SFLogN.info(TAG, "isKeyguardSecure safe:" + ret);
        return ret;
    }

    public synchronized boolean isSecureAppForCurrentHostApp() {
        ensureNativePtr();

        return isSecureAppForCurrentHostAppNative(mNativePtr);
    }

    public String getAworkName() {
        return getInternalConfNative(mNativePtr, "aworkName");
    }

    public String getSelectLineUrl() {
        return getInternalConfNative(mNativePtr, "selectLine");
    }

    /**
     * Removes every whitespace run, inside the string as well as at the ends; for example, "vpn
     * .a.com\t" becomes "vpn.a.com". Null and empty input come back unchanged.
     */
    private String getStringWithoutSpace(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        String dstUrl = src.replaceAll("\\s+","");
        return dstUrl.trim();
    }

    public  void doMigrateSandBoxData(Context context) {
        SFLogN.info(TAG, "doMigrateSandBoxData invoke!");
        // Waits for any pending data migration. If it does not finish, the process exits with
        // status 0; otherwise data conversion and migration follow.
        boolean finish = CryptoFilesManager.getInstance().waitingMigratingIfNeed(false);
        if(!finish) {
            SFLogN.info(TAG, "migrating android 11 data error!");
            System.exit(0);
        }
        CryptoFilesManager.getInstance().doConVersionDataAndMigrate(context);
    }

    public boolean isNeedMigrateData(Context context) {
        SFLogN.info(TAG, "isNeedMigrateData invoke!");
        return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
    }

    /**
     * An empty path is logged and gives null; otherwise the logger builds the archive and returns
     * its result.
     */
    public synchronized String packLog(String zipPath) {
        if (TextUtils.isEmpty(zipPath)) {
            SFLogN.error2(TAG, "packLog failed", "zipPath is empty, path: " + zipPath);

            return null;
        }

        return SFLogN.packLog(zipPath);
    }

    /**
     * Scans the running processes for this pid and returns null when no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * Null extras give null. Each enum key becomes its stringValue, a null key throws
     * IllegalArgumentException and null values are copied as they are.
     */
    private Map<String, String> checkAndConvertExtraMap(Map<SFSDKExtras, String> extras) {
        if (extras == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<SFSDKExtras, String> entry : extras.entrySet()) {
            if (entry.getKey() == null) {
                throwIllegalArgumentException("key不能为空！");
            }
            map.put(entry.getKey().stringValue(), entry.getValue());
        }

        return map;
    }

    /**
     * MAX_VALUE adds up every power of two below FLAGS_MAX; if FLAGS_MAX were 64, the masks 1
     * through 32 would sum to 63. Any flag value above that sum, or below 1, throws.
     */
    private boolean checkFlagsIsVaild(int flags) {
        int MAX_VALUE = 0;
        for(int mask = 1; mask < SFSDKFlags.FLAGS_MAX; mask = mask << 1) {
            MAX_VALUE += mask;
        }

        if(flags > MAX_VALUE || flags < 1) {
            throwIllegalArgumentException("flags:" + flags + " is invalid.");
            return false;
        } else {
            return  true;
        }
    }

    /**
     * Runs only for MODE_SANDBOX and MODE_VPN_SANDBOX. It installs the sandbox backend and log
     * printer, then builds the sandbox config from extras and manifest data.
     */
    private void initSandbox(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        // 初始化沙箱
        if (mode == SFSDKMode.MODE_SANDBOX
            || mode == SFSDKMode.MODE_VPN_SANDBOX) {
            SFLogN.info(TAG, "will initSandbox...");
            SandboxSettings.getInstance().setBackend(new SandboxBridge());
            // 沙箱的日志输出
            Logger.setLogPrinter(new SandboxLogBridge());
            // 初始化沙箱模式下的配置
            String isolationArray = "";
            if (extras != null) {
                // A missing isolation key makes get return null, which replaces the empty default.
                isolationArray = extras.get(SFSDKExtras.EXTRA_KEY_FILE_ISOLATION);
            }
            String subCustom = StoreInfoManager.getInstance().getMetaData(context, "host_data");
            boolean isSingleApplicationMode = (flags & SFSDKFlags.FLAGS_SUB_APPLICATION) != 0;
            // With the sub-application flag the host_data meta-data must exist. This throws after
            // createInstanceNative has already run and while mInited is still false.
            if(isSingleApplicationMode) {
                if(TextUtils.isEmpty(subCustom)) {
                    throw new RuntimeException("you should add host_data and hostapp package in your AndroidManifest.xml...");
                }
            }
            boolean isDebugMode = (flags & 0x20) != 0;
            SandboxConfig appConfig = new SandboxConfig.Builder().setEnabled(true) // 公有沙箱
                                .setDebug(isDebugMode) //是否调试模式
                                .setPolicy(isolationArray) //文件隔离的配置
                                .setCustomData(subCustom) //用户自定义的数据
                                .build(); //构建App配置信息
            // Needs the handle already set by initSDK. The local policy is read before
            // SandboxSdk.init, and only after that is the policy-change listener registered with
            // native.
            String policy = getLocalPolicy();
            SandboxSdk.getInstance().init(context, appConfig, policy);
            setPolicyChangeResultListener(mSFPolicyChangeResultListener);
        }
    }
}
