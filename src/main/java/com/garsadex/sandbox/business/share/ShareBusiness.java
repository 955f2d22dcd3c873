package com.garsadex.sandbox.business.share;

import android.content.Context;
import android.os.Build;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.hook.handler.ActivityHandlerHook;
import com.garsadex.sandbox.hook.packagemanager.PackageManagerHook;
import com.garsadex.sandbox.proxy.activity.ActivityManagerHook;
import com.garsadex.sandbox.proxy.instrumentation.InstrumentationHook;

/**
 * 分享限制业务：拦截外发的Intent、过滤可选应用、检查分享进来的来源
 */
public class ShareBusiness extends BaseBusiness {
    public static ShareBusiness instance;

    public ShareConfig config;
    public ShareRouter router;
    public IntentRedirector redirector;
    public ActivityManagerHook activityManagerHook;
    public InstrumentationHook instrumentationHook;
    public PackageManagerHook packageManagerHook;
    public InstrumentBusiness instrumentBusiness;

    public ShareBusiness() {
        Context context = SandboxManager.getContext();
        config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        router = new ShareRouter(context, config.getMode(), config.getAllowShareToPackages());
        router.updateConfig(config);
        redirector = new IntentRedirector(context, router, config);

        activityManagerHook = ActivityManagerHook.getInstance();
        instrumentationHook = InstrumentationHook.getInstance();
        packageManagerHook = PackageManagerHook.create();
        installHooker(activityManagerHook);
        installHooker(instrumentationHook);
        installHooker(packageManagerHook);
        // 主从模式的启动拦截，9.0 上还要检查启动参数
        ActivityHandlerHook handlerHook = ActivityHandlerHook.getInstance();
        if (installHooker(handlerHook)) {
            handlerHook.enableInterceptHook();
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                handlerHook.enableActivityHook();
            }
        }
    }

    public static ShareBusiness getInstance() {
        synchronized (ShareBusiness.class) {
            if (instance == null) {
                instance = new ShareBusiness();
            }
        }
        return instance;
    }

    public static IntentRedirector getRedirector(ShareBusiness business) {
        return business.redirector;
    }

    public static ShareConfig getConfig(ShareBusiness business) {
        return business.config;
    }

    @Override
    public void initBusiness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 10 起 startActivity 不再经过 IActivityManager，改在 execStartActivity 替换 Intent
            instrumentationHook.addHook(new ExecStartActivityHook(this));
        } else {
            new ActivityShareBusiness(activityManagerHook, redirector).initBusiness();
        }
        instrumentBusiness = new InstrumentBusiness(instrumentationHook, router);
        instrumentBusiness.initBusiness();
        new PackageManagerBusiness(packageManagerHook, router, redirector).initBusiness();
    }

    @Override
    public void onConfigUpdated() {
        router.updateConfig(config);
        instrumentBusiness.onConfigUpdated();
    }
}
