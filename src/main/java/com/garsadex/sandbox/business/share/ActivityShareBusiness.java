/*
 * Intercepts activity-start calls so their Intent can be rewritten before the real call runs. The
 * constructor stores the hook container and an IntentRedirector and reads the "share_restriction"
 * config. initBusiness then registers five start-activity hooks on the container. Each hook calls
 * the static modifyArgs before delegating, so every entry point funnels into redirectIntentArgs,
 * and each hook's isEnabled reads shareConfig through getShareConfig.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.proxy.activity.ActivityManagerHook;
import com.garsadex.sdk.utils.SdkVersionUtils;

public class ActivityShareBusiness extends BaseBusiness {

    public IntentRedirector intentRedirector;
    public ActivityManagerHook activityHook;
    public BaseConfig shareConfig;

    public ActivityShareBusiness(ActivityManagerHook hook, IntentRedirector intentRedirector) {
        activityHook = hook;
        this.intentRedirector = intentRedirector;
        shareConfig = ConfigManager.getConfig("share_restriction");
    }

    public static BaseConfig getShareConfig(ActivityShareBusiness business) {
        return business.shareConfig;
    }

    /**
     * Static bridge for the start-activity hooks; it writes the redirected Intent back into the
     * same args array that is then passed on to the real method.
     */
    public static void modifyArgs(ActivityShareBusiness business, Object[] args) {
        business.redirectIntentArgs(args);
    }

    @Override
    public void initBusiness() {
        hookStartActivity();
        hookStartActivityAsCaller();
        hookStartActivityAsUser();
        hookStartActivityAndWait();
        hookStartActivityWithConfig();
    }

    /**
     * 因为跳转App有多入口，所以需要把操作放到一个方法中，达到监听一次就可以了
     *
     * @param args 被hook方法的参数
     */
    private void redirectIntentArgs(Object... args) {
        if (args == null) {
            return;
        }
        Logger.info("ActivityManagerBusinessProxy", "share busyness modifyArgs");
        // The Intent's position in the hooked call depends on whether SdkVersionUtils reports a
        // calling-package argument: index 2 when it does, index 1 otherwise. Replacing the element
        // in place is what makes the redirect reach the original call.
        if (SdkVersionUtils.hasCallingPackageArg()) {
            args[2] = intentRedirector.redirect((Intent) args[2]);//修改intent
        } else {
            args[1] = intentRedirector.redirect((Intent) args[1]);//修改intent
        }
    }


    private void hookStartActivity() {
        // With no hook container nothing is registered, so the business stays inactive without any
        // error.
        if (activityHook != null) {
            activityHook.addHook(new StartActivityHook(this));
        }
    }

    private void hookStartActivityAsUser() {
        if (activityHook != null) {
            activityHook.addHook(new StartActivityAsUserHook(this));
        }
    }

    private void hookStartActivityAsCaller() {
        if (activityHook != null) {
            activityHook.addHook(new StartActivityAsCallerHook(this));
        }
    }

    private void hookStartActivityAndWait() {
        if (activityHook != null) {
            activityHook.addHook(new StartActivityAndWaitHook(this));
        }
    }

    private void hookStartActivityWithConfig() {
        if (activityHook != null) {
            activityHook.addHook(new StartActivityWithConfigHook(this));
        }
    }
}
