package com.mirario.superapp;

import android.app.Application;
import android.util.Log;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFSDKFlags;
import com.garsadex.sdk.base.SFSDKMode;
import com.igexin.sdk.PushManager;
import com.mirario.superapp.dialog.PrivacyDialog;
import com.mirario.superapp.util.SuperAppConfig;
import com.mirario.superapp.util.UniExtCallbackImpl;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.sdk.DCUniMPSDK;

public class WXApplication extends Application {

    public static WXApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.instance.setContext(this);
        DataCache.instance.init(this);
        if (BuildConfig.openSXFVpn) {
            initSXFVpn();
        }
        // 已同意隐私政策时直接初始化第三方 SDK，否则由 PrivacyDialog 在同意后初始化
        if (AppConfig.instance.getBoolean(PrivacyDialog.isAgreePrivacy)) {
            PushManager.getInstance().initialize(this);
            UMConfigure.init(this, SuperAppConfig.UM_APP_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            initDCUniMPSDK();
            QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                }

                @Override
                public void onViewInitFinished(boolean isX5) {
                    Log.d("app", " onViewInitFinished is " + isX5);
                }
            });
        }
    }

    /**
     * 初始化深信服 VPN SDK，SXFUtil 在其上注册认证和注销监听
     */
    public void initSXFVpn() {
        SFMobileSecuritySDK.getInstance().initSDK(this, SFSDKMode.MODE_VPN, SFSDKFlags.FLAGS_VPN_MODE_TCP, null);
    }

    /**
     * 初始化 uni 小程序 SDK，并注册 App 提供给小程序的方法
     */
    public void initDCUniMPSDK() {
        DCUniMPSDK.getInstance().initialize(this, new UniExtCallbackImpl(this));
    }
}
