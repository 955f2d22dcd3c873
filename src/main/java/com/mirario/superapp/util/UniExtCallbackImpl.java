package com.mirario.superapp.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.mirario.superapp.AppConfig;
import com.mirario.superapp.BuildConfig;
import com.mirario.superapp.DataCache;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

/**
 * App 提供给 uni 小程序的方法
 */
public class UniExtCallbackImpl implements UniExtCallback {

    public Context context;

    public UniExtCallbackImpl(Context context) {
        this.context = context;
    }

    private static String param(Object params, String name) {
        return params instanceof JSONObject ? ((JSONObject) params).getString(name) : String.valueOf(params);
    }

    private static File[] cacheFiles() {
        File[] files = new File(DataCache.instance.getCacheDir()).listFiles();
        return files == null ? new File[0] : files;
    }

    @Override
    public void remove(Object params, DCUniMPJSCallback callback) {
        AppConfig.instance.remove(param(params, "key"));
        callback.invoke(true);
    }

    @Override
    public void sysSetBadge(Object params, DCUniMPJSCallback callback) {
        BadgeUtil.setBadge(context, Integer.parseInt(param(params, "num")));
        callback.invoke(true);
    }

    @Override
    public void sysGetAppVersion(Object params, DCUniMPJSCallback callback) {
        JSONObject version = new JSONObject();
        version.put("versionName", BuildConfig.VERSION_NAME);
        version.put("versionCode", BuildConfig.VERSION_CODE);
        callback.invoke(version);
    }

    /**
     * 记录服务端的最新版本号，回答是否需要更新
     */
    @Override
    public void sysVersionUpdate(Object params, DCUniMPJSCallback callback) {
        int last = Integer.parseInt(param(params, "versionCode"));
        AppConfig.instance.putInt(SuperAppConfig.VERSION_CODE_LAST, last);
        callback.invoke(last > BuildConfig.VERSION_CODE);
    }

    @Override
    public void sysGetUserToken(Object params, DCUniMPJSCallback callback) {
        callback.invoke(AppConfig.instance.getString(SuperAppConfig.USER_TOKEN));
    }

    @Override
    public void sysLogout(Object params, DCUniMPJSCallback callback) {
        AppConfig.instance.remove(SuperAppConfig.USER_TOKEN);
        AppConfig.instance.remove(SuperAppConfig.USER_NAME);
        SuperAppConfig.USER_TOKEN_VALUE = "";
        SuperAppConfig.USER_NAME_VALUE = "";
        callback.invoke(true);
    }

    @Override
    public void sysGetCacheSize(Object params, DCUniMPJSCallback callback) {
        long size = 0;
        for (File file : cacheFiles()) {
            size += file.length();
        }
        callback.invoke(size);
    }

    @Override
    public void sysCleanCache(Object params, DCUniMPJSCallback callback) {
        for (File file : cacheFiles()) {
            file.delete();
        }
        callback.invoke(true);
    }

    /**
     * vpn 状态，见 SXFUtil.getVpnState；VPN SDK 未启动时为未连接
     */
    @Override
    public void sysVpnState(Object params, DCUniMPJSCallback callback) {
        callback.invoke(SFMobileSecuritySDK.getInstance().isInited() ? SXFUtil.getInstance(context).getVpnState() : 0);
    }

    /**
     * 已连接则注销，否则连接；回答之后的 vpn 状态
     */
    @Override
    public void sysVpnConnectOrDisconnect(Object params, final DCUniMPJSCallback callback) {
        if (!SFMobileSecuritySDK.getInstance().isInited()) {
            callback.invoke(0);
            return;
        }
        final SXFUtil sxf = SXFUtil.getInstance(context);
        sxf.setSxfConnectResultListener(new SXFUtil.SXFConnectResultListener() {
            private void answer() {
                sxf.setSxfConnectResultListener(null);
                callback.invoke(sxf.getVpnState());
            }

            public void onSXFAuthSuccess(SFBaseMessage authData) { answer(); }

            public void onSXFAuthFailed(SFAuthType authType, SFBaseMessage authData) { answer(); }

            public void onSXFAuthProgress(SFAuthType authType, SFBaseMessage progressInfo) { }

            public void onSXFLogoutSuccess(SFBaseMessage baseData) { answer(); }

            public void onSXFLogoutFailed(SFBaseMessage baseData) { answer(); }

            public void onWithoutConnect() { answer(); }
        });
        if (sxf.getVpnState() == 1) {
            sxf.logoutVPN(context);
        } else {
            sxf.startPrimaryAuth(context);
        }
    }

    @Override
    public void sysNavigateToMiniProgram(Object params, DCUniMPJSCallback callback) {
        DCUniMPSDK.getInstance().openUniMP(context, param(params, "appid"));
        callback.invoke(true);
    }

    @Override
    public void getAllMessage(Object params, DCUniMPJSCallback callback) {
        callback.invoke(DataCache.instance.getCacheData(null, DataCache.KEY_GETUI_MSG_IDS));
    }

    @Override
    public void getCurrentHost(Object params, DCUniMPJSCallback callback) {
        callback.invoke(SuperAppConfig.AppBaseUrl);
    }

    @Override
    public void getHosts(Object params, DCUniMPJSCallback callback) {
        JSONObject hosts = new JSONObject();
        hosts.put("LoginBaseURL", SuperAppConfig.LoginBaseURL);
        hosts.put("BaseMiniUrl", SuperAppConfig.BaseMiniUrl);
        hosts.put("AppBaseUrl", SuperAppConfig.AppBaseUrl);
        hosts.put("FORMSLD", SuperAppConfig.FORMSLD);
        hosts.put("PersonalBaseUrl", SuperAppConfig.PersonalBaseUrl);
        hosts.put("PortalBaseUrl", SuperAppConfig.PortalBaseUrl);
        callback.invoke(hosts);
    }

    @Override
    public void setHost(Object params, DCUniMPJSCallback callback) {
        SuperAppConfig.AppBaseUrl = param(params, "host");
        callback.invoke(true);
    }
}
