/*
 * Exposes one shared instance of the security SDK, and each of its overrides passes its arguments
 * straight to MobileSecurity and returns the superclass result unchanged. All behaviour therefore
 * comes from the superclass. The overrides that add synchronized lock this instance for the whole
 * superclass call. That keeps cookie updates, network whitelist changes, session popping and host
 * app launching from running at the same time on the shared instance. The other overrides take no
 * lock here and depend on whatever locking the superclass does.
 */
package com.garsadex.sdk;

import android.app.Activity;
import android.content.Context;

import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFEventListener;
import com.garsadex.sdk.base.SFFetchSessionListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRaiseAuthorListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFUpdateCookiesListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;
import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.base.SFVersionListener;

import java.util.Map;

public class SFMobileSecurity extends MobileSecurity {
    public static final String TAG = "SFMobileSecurity";

    /**
     * INSTANCE is created when MobileSecurityHolder is first touched, normally through
     * getInstance. Class initialisation guarantees a single object even when the first calls are
     * concurrent.
     */
    public static final class MobileSecurityHolder {
        public static final SFMobileSecurity INSTANCE = new SFMobileSecurity();

        public static SFMobileSecurity getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Callers should go through this instance, because the synchronized overrides only serialise
     * calls made on the same object.
     */
    public static SFMobileSecurity getInstance() {
        return MobileSecurityHolder.getInstance();
    }

    /**
     * Passes mode, flags and extras to the superclass as given; no defaults are filled in or
     * checked here.
     */
    @Override
    public void initSDK(Context context, final SFSDKMode mode, final int flags, final Map<SFSDKExtras, String> extras) {
        super.initSDK(context, mode, flags, extras);
    }

    @Override
    public void regetSmsCode(final SFRegetSmsListener listener) {
        super.regetSmsCode(listener);
    }

    /**
     * This class keeps no listener collections or other fields of its own, so every register and
     * unregister pair below leaves all registration state in the superclass.
     */
    @Override
    public void unregisterVersionChangedListener(final SFVersionListener listener) {
        super.unregisterVersionChangedListener(listener);
    }

    @Override
    public void registerVersionChangedListener(SFVersionListener listener) {
        super.registerVersionChangedListener(listener);
    }

    @Override
    public boolean notifyClientOnline(final String bssid, final String ssid, final String ipAndMask) {
        return super.notifyClientOnline(bssid, ssid, ipAndMask);
    }

    @Override
    public void regetRandCode(final SFRegetRandCodeListener listener) {
        super.regetRandCode(listener);
    }

    @Override
    public void nativeExit() {
        super.nativeExit();
    }

    @Override
    public void fetchSession(final SFFetchSessionListener listener) {
        super.fetchSession(listener);
    }

    @Override
    public void unregisterLogoutListener(final SFLogoutListener listener) {
        super.unregisterLogoutListener(listener);
    }

    @Override
    public void registerLogoutListener(final SFLogoutListener listener) {
        super.registerLogoutListener(listener);
    }

    @Override
    public void registerSFEventListener(final SFEventListener listener) {
        super.registerSFEventListener(listener);
    }

    @Override
    public void unregisterSFEventListener(final SFEventListener listener) {
        super.unregisterSFEventListener(listener);
    }

    @Override
    public void unregisterTcpServerDisconnectedListener(final SFTcpServerDisconnectListener listener) {
        super.unregisterTcpServerDisconnectedListener(listener);
    }

    @Override
    public void registerTcpServerDisconnectedListener(final SFTcpServerDisconnectListener listener) {
        super.registerTcpServerDisconnectedListener(listener);
    }

    /**
     * The returned array comes straight from the superclass; no copy is made in this class, and
     * the same holds for getWhiteSignatureList.
     */
    @Override
    public String[] getWhiteAppList() {
        return super.getWhiteAppList();
    }

    @Override
    public String[] getWhiteSignatureList() {
        return super.getWhiteSignatureList();
    }

    /**
     * Both lists travel together in one call, so callers supply the app list and the signature
     * list at the same time.
     */
    @Override
    public void setWhiteAppList(final String[] whiteAppList, final String[] whiteSignatureList) {
        super.setWhiteAppList(whiteAppList, whiteSignatureList);
    }

    @Override
    public void setAuthResultListener(final SFAuthResultListener listener) {
        super.setAuthResultListener(listener);
    }

    @Override
    public void enableDebugLog(final boolean enable) {
        super.enableDebugLog(enable);
    }

    /**
     * Synchronized takes this instance's lock, so this call cannot overlap setNetworkWhitelist,
     * popSessionAuth or launcherHostApp on the same object.
     */
    @Override
    public synchronized void updateCookies(final String cookieData, final SFUpdateCookiesListener listener) {
        super.updateCookies(cookieData, listener);
    }

    @Override
    public void setSDKOptions(final SFSDKOptions option, final String value) {
        super.setSDKOptions(option, value);
    }

    @Override
    public String getOptions(final SFSDKOptions option) {
        return super.getOptions(option);
    }

    @Override
    public void startPasswordAuth(final String url, final String user, final String password) {
        super.startPasswordAuth(url, user, password);
    }

    @Override
    public void cancelAuth() {
        super.cancelAuth();
    }

    @Override
    public void doSecondaryAuth(final SFAuthType authType, final Map<String, String> extInfoMap) {
        super.doSecondaryAuth(authType, extInfoMap);
    }

    /**
     * Shares the instance lock with updateCookies, popSessionAuth and launcherHostApp; the boolean
     * it returns is the superclass's own result.
     */
    @Override
    public synchronized boolean setNetworkWhitelist(final String networkWhiteList) {
        return super.setNetworkWhitelist(networkWhiteList);
    }

    /**
     * close, logout and nativeExit change no state here, so any required order between them is
     * decided by the superclass.
     */
    @Override
    public void close() {
        super.close();
    }

    @Override
    public SFAuthStatus getAuthStatus() {
        return super.getAuthStatus();
    }

    /**
     * The error code comes back from the superclass without inspection or mapping in this class.
     */
    @Override
    public SFUpdatePolicyErrorCode updatePolicy(final String policy) {
        return super.updatePolicy(policy);
    }

    @Override
    public void uploadLogReport(final SFUploadLogListner listener) {
        super.uploadLogReport(listener);
    }

    @Override
    public boolean supportTicketAuth() {
        return super.supportTicketAuth();
    }

    @Override
    public boolean startTicketAuth() {
        return super.startTicketAuth();
    }

    @Override
    public boolean allowResetPassword() {
        return super.allowResetPassword();
    }

    @Override
    public void resetPassword(final String oldPassword, final String newPassword, final SFResetPasswordListener listener) {
        super.resetPassword(oldPassword, newPassword, listener);
    }

    @Override
    public void logout() {
        super.logout();
    }

    @Override
    public void clearLogoutListeners() {
        super.clearLogoutListeners();
    }

    @Override
    public void startCertAuth(final String url, final String certPath, final String certPwd) {
        super.startCertAuth(url, certPath, certPwd);
    }

    @Override
    public boolean isInited() {
        return super.isInited();
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return super.isAutoLoginEnabled();
    }

    @Override
    public boolean isSavePwdEnabled() {
        return super.isSavePwdEnabled();
    }

    @Override
    public String getSdkVersion() {
        return super.getSdkVersion();
    }

    @Override
    public String getSDKLogDir() {
        return super.getSDKLogDir();
    }

    @Override
    public void executeAction(String action) {
        super.executeAction(action);
    }

    @Override
    public boolean isSecureAppForCurrentHostApp() {
        return super.isSecureAppForCurrentHostApp();
    }

    /**
     * Holds the instance lock while the superclass produces the session string, so two callers on
     * this instance enter it one at a time.
     */
    @Override
    public synchronized String popSessionAuth() {
        return super.popSessionAuth();
    }

    @Override
    public void startPrimaryAuth(final String url, final String loginPage, final String stringUserData) {
        super.startPrimaryAuth(url, loginPage, stringUserData);
    }

    @Override
    public String packLog(final String zipPath) {
        return super.packLog(zipPath);
    }

    @Override
    public void startSessionAuth(final String session) {
        super.startSessionAuth(session);
    }

    /**
     * The context is forwarded as given; this class neither stores it nor checks it for null, and
     * the same applies to isSubApp.
     */
    @Override
    public boolean isMainProcess(Context context) {
        return super.isMainProcess(context);
    }

    @Override
    public boolean isSubApp(Context context) {
        return super.isSubApp(context);
    }

    /**
     * Also locked on the instance, so a slow launch delays the other synchronized calls on this
     * object until it returns.
     */
    @Override
    public synchronized void launcherHostApp(Activity activity, final String packageName) {
        super.launcherHostApp(activity, packageName);
    }

    @Override
    public String getAworkName() {
        return super.getAworkName();
    }

    @Override
    public boolean isEasyapp() {
        return super.isEasyapp();
    }

    @Override
    public void setSpaConfig(final String spaUrl, final SFSetSpaConfigListener listener) {
        super.setSpaConfig(spaUrl, listener);
    }

    @Override
    public String getInternalConf(final String field) {
        return super.getInternalConf(field);
    }

    @Override
    public void raiseAuthor(final SFRaiseAuthorListener listener) {
        super.raiseAuthor(listener);
    }

    /**
     * ilb_url and the listener go to the superclass unchanged; getSelectLineUrl below likewise
     * returns only the superclass value.
     */
    @Override
    public void startSelectLine(final String ilb_url, final SFLineResultListener listener) {
        super.startSelectLine(ilb_url, listener);
    }

    @Override
    public String getVersionConf() {
        return super.getVersionConf();
    }

    @Override
    public String getSelectLineUrl() {
        return super.getSelectLineUrl();
    }
}
