/*
 * Holds the redirect and share settings that NewActivityHook and CallActivityOnCreateHook read
 * while the Instrumentation hooks run. The constructor copies the redirect flag, target activity
 * name, disallow activity name and no-redirect list out of the "share_restriction" ShareConfig.
 * onConfigUpdated recopies them from the same config object and re-injects the Instrumentation
 * hook when it is no longer valid. initBusiness registers both hooks, and the static getters let
 * them read this state.
 */
package com.garsadex.sandbox.business.share;

import android.text.TextUtils;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.proxy.instrumentation.InstrumentationHook;

import java.util.ArrayList;
import java.util.List;

public class InstrumentBusiness extends BaseBusiness {
    public InstrumentationHook activityHook;

    public ShareRouter router;
    public ShareConfig config;

    /**
     * Stays false, and the target name stays null, when no ShareConfig exists, so NewActivityHook
     * skips redirection.
     */
    public boolean activityRedirectEnabled = false;
    public String redirectActivityName;
    /**
     * Class names whose subclasses are exempt from redirection. The list is cleared and refilled
     * on config updates rather than replaced, so anyone holding it from getNoRedirectActivities
     * sees the new contents.
     */
    public List<String> noRedirectActivities = new ArrayList<>();

    /*禁止分享的Activity配置始终是关闭的*/
    public boolean allowShareEnabled = false;
    public String disallowActivityName;

    public InstrumentBusiness(InstrumentationHook activityHook, ShareRouter router) {
        this.activityHook = activityHook;
        this.router = router;
        // The cast assumes the "share_restriction" entry is a ShareConfig; a null result leaves
        // every redirect field at its default.
        config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (config != null) {
            activityRedirectEnabled = config.isActivityRedirectEnabled();
            redirectActivityName = config.getRedirectActivityName();
            disallowActivityName = config.getDisAllowActivityName();
            noRedirectActivities.addAll(config.getNoRedirectActivities());
        }
        Logger.info("TAG", "newActivity method hooked in Instrument class,config {  mActivityRedirectEnabled = " + activityRedirectEnabled + " mTargetActivity = " + (TextUtils.isEmpty(redirectActivityName) ? "" : redirectActivityName) + " mDisallowShareActivity = " + (TextUtils.isEmpty(disallowActivityName) ? "" : disallowActivityName) + " }");
    }

    public static ShareConfig getConfig(InstrumentBusiness business) {
        return business.config;
    }

    public static ShareRouter getRouter(InstrumentBusiness business) {
        return business.router;
    }

    public static boolean isActivityRedirectEnabled(InstrumentBusiness business) {
        return business.activityRedirectEnabled;
    }

    public static String getRedirectActivityName(InstrumentBusiness business) {
        return business.redirectActivityName;
    }

    public static List<String> getNoRedirectActivities(InstrumentBusiness business) {
        return business.noRedirectActivities;
    }

    @Override
    public void initBusiness() {
        hookNewActivity();
        hookCallActivityOnCreate();
    }

    @Override
    public void onConfigUpdated() {
        //更新重定向配置
        Logger.info("InstrumentBusinessProxy", "onConfigUpdated: " + config);
        // The config reference itself is not reloaded here; only the fields derived from it are
        // refreshed.
        if (config != null) {
            activityRedirectEnabled = config.isActivityRedirectEnabled();
            redirectActivityName = config.getRedirectActivityName();
            disallowActivityName = config.getDisAllowActivityName();
            // Clearing first keeps entries removed from the config from lingering or being added
            // twice.
            noRedirectActivities.clear();
            noRedirectActivities.addAll(config.getNoRedirectActivities());
            //检查hook是否仍然有效
            if (!activityHook.isHookValid()) {
                Logger.warn("InstrumentBusinessProxy", "mInstrumentationStub need reinject", "maybe our hook of mInstrumentationStub is replaced by user's app");
                if (!activityHook.restoreHooker()) {
                    Logger.warn("InstrumentBusinessProxy", "mInstrumentationStub restoreHooker failed", "maybe our hook of mInstrumentationStub is replaced by user's app more than once");
                }
            }
        } else {
            Logger.error("InstrumentBusinessProxy", "onConfigUpdated do nothing", "mConfig is null");
        }
    }

    /**
     * Hook了Instrumentation类的newActivity方法，可以对要创建的Activity进行重定向。
     */
    private void hookNewActivity() {
        if (activityHook != null) {
            activityHook.addHook(new NewActivityHook(this));
        }
    }

    /**
     * Hook了Instrumentation类的callActivityOnCreate方法，回调保存用户Activity的token
     */
    private void hookCallActivityOnCreate() {
        if (activityHook != null) {
            activityHook.addHook(new CallActivityOnCreateHook(this));
        }
    }
}
