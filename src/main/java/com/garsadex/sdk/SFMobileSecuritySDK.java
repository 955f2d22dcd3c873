/*
 * Exposes the public SDK facade as a singleton subclass of MobileSecurity. Each override calls the
 * inherited implementation with the same arguments and returns its result unchanged. Only initSDK
 * adds a step of its own, a log line before delegating. Four overrides are synchronized:
 * updateCookies, popSessionAuth, setNetworkWhitelist and launcherHostApp. These take the
 * instance's monitor before delegating, so no two of them run at the same time on the shared
 * instance.
 */
package com.garsadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFEventListener;
import com.garsadex.sdk.base.SFFetchSessionListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFUpdateCookiesListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;

import java.util.Map;

public class SFMobileSecuritySDK extends MobileSecurity {
    public static final String TAG = "SFMobileSecuritySDK";
    /**
     * Returns the holder's instance, which is built when the holder class is first initialized and
     * then shared by every caller.
     */
    public static SFMobileSecuritySDK getInstance() {
        return SFMobileSecuritySDK.SFMobileSecurityHolder.getInstance();
    }

    @Override
    public void initSDK(Context context, SFSDKMode mode, int flags, Map<SFSDKExtras, String> extras) {
        Log.i(TAG, "initSDK");
        // The log line is written before delegation, so it appears even if the inherited
        // initialization throws.
        super.initSDK(context, mode, flags, extras);

    }

    @Override
    public void cancelAuth() {
        super.cancelAuth();
    }

    @Override
    public void fetchSession(SFFetchSessionListener listener) {
        super.fetchSession(listener);
    }

    @Override
    public synchronized void updateCookies(String cookies, SFUpdateCookiesListener listener) {
        super.updateCookies(cookies, listener);
    }

    @Override
    public void logout() {
        super.logout();
    }

    @Override
    public void registerSFEventListener(SFEventListener listener) {
        super.registerSFEventListener(listener);
    }

    @Override
    public void unregisterSFEventListener(SFEventListener listener) {
        super.unregisterSFEventListener(listener);
    }

    @Override
    public void setAuthResultListener(SFAuthResultListener listener) {
        super.setAuthResultListener(listener);
    }

    @Override
    public void startCertAuth(String url, String certPath, String certPwd) {
        super.startCertAuth(url, certPath, certPwd);
    }

    @Override
    public void startDingTalkAuth(String url, String code) {
        super.startDingTalkAuth(url, code);
    }

    @Override
    public SFUpdatePolicyErrorCode updatePolicy(String jsonString) {
        return super.updatePolicy(jsonString);
    }

    @Override
    public SFAuthStatus getAuthStatus() {
        return super.getAuthStatus();
    }

    @Override
    public void enableDebugLog(boolean isEnable) {
        super.enableDebugLog(isEnable);
    }

    @Override
    public String getSDKLogDir() {
        return super.getSDKLogDir();
    }

    @Override
    public String packLog(String destPath) {
        return super.packLog(destPath);
    }

    @Override
    public void setSpaConfig(String spaConfig, SFSetSpaConfigListener listener){
        super.setSpaConfig(spaConfig, listener);
    }

    @Override
    public void setSDKOptions(SFSDKOptions sdkOptions, String jsonOptions) {
        super.setSDKOptions(sdkOptions, jsonOptions);
    }

    @Override
    public boolean isKeyguardSecure() {
        return super.isKeyguardSecure();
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
    public boolean isDeviceRooted() {
        return super.isDeviceRooted();
    }

    @Override
    public boolean isRunOnEmulator() {
        return super.isRunOnEmulator();
    }

    @Override
    public boolean isInited() {
        return super.isInited();
    }

    /**
     * notify client login status
     */
    @Override
    public boolean notifyClientOnline(String bssid, String ssid, String ipAndMask) {

        // The three network strings are passed through in the order received, and the inherited
        // result is returned as-is.
        return super.notifyClientOnline(bssid, ssid, ipAndMask);
    }

    @Override
    public void registerLogoutListener(SFLogoutListener listener) {
        super.registerLogoutListener(listener);
    }

    @Override
    public void unregisterLogoutListener(SFLogoutListener listener) {
        super.unregisterLogoutListener(listener);
    }

    @Override
    public void startSessionAuth(String session) {
        super.startSessionAuth(session);
    }

    @Override
    public String[] getWhiteAppList() {
        return super.getWhiteAppList();
    }

    @Override
    public String[] getWhiteSignatureList() {
        return super.getWhiteSignatureList();
    }

    /**
     * Both arrays go to the inherited setter together; the getters above return the inherited
     * lists.
     */
    @Override
    public void setWhiteAppList(String[] whiteAppList, String[] whiteSignatureList) {
        super.setWhiteAppList(whiteAppList, whiteSignatureList);
    }

    @Override
    public void clearLogoutListeners() {
        super.clearLogoutListeners();
    }

    @Override
    public void startPasswordAuth(String url, String user, String password) {
        super.startPasswordAuth(url, user, password);
    }

    @Override
    public void startPrimaryAuth(String url, String loginPage, String stringUserData) {
        super.startPrimaryAuth(url, loginPage, stringUserData);
    }

    @Override
    public void regetSmsCode(SFRegetSmsListener listener) {
        super.regetSmsCode(listener);
    }

    @Override
    public void regetRandCode(SFRegetRandCodeListener listener) {
        super.regetRandCode(listener);
    }

    @Override
    public void resetPassword(String oldPwd, String newPwd, SFResetPasswordListener listener) {
        super.resetPassword(oldPwd, newPwd, listener);
    }

    /**
     * The type and the key/value map are forwarded unchanged to the inherited secondary
     * authentication.
     */
    @Override
    public void doSecondaryAuth(SFAuthType type, Map<String, String> value) {
        super.doSecondaryAuth(type, value);
    }

    /**
     * Only the pop side is synchronized in this class; startSessionAuth delegates without taking
     * the instance lock.
     */
    @Override
    public synchronized String popSessionAuth() {
        return super.popSessionAuth();
    }

    @Override
    public synchronized boolean setNetworkWhitelist(String jsonNetworkWhiteList) {
        // The whitelist JSON goes through unparsed, under the instance lock, and the inherited
        // success flag is returned.
        return super.setNetworkWhitelist(jsonNetworkWhiteList);
    }

    /**
     * Both migration methods take the caller's context and pass it on unchanged to the inherited
     * implementation.
     */
    @Override
    public boolean isNeedMigrateData(Context context) {
        return super.isNeedMigrateData(context);
    }

    @Override
    public void doMigrateSandBoxData(Context context) {
        super.doMigrateSandBoxData(context);
    }

    @Override
    public String getSdkVersion() {
        return super.getSdkVersion();
    }

    @Override
    public void clearApplicationData() {
        super.clearApplicationData();
    }

    @Override
    public synchronized void launcherHostApp(Activity activity, String packageName) {
        // Runs the inherited host-app launch under the instance lock, after any other synchronized
        // override on the same instance has finished.
        super.launcherHostApp(activity, packageName);
    }

    /**
     * The nested holder builds the singleton through class initialization, which the JVM runs once
     * and thread-safely on first access.
     */
    public static final class SFMobileSecurityHolder {
        public static final SFMobileSecuritySDK instance = new SFMobileSecuritySDK();

        public static SFMobileSecuritySDK getInstance() {
            return instance;
        }
    }

}
