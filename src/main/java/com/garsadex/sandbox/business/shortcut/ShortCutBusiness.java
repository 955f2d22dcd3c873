package com.garsadex.sandbox.business.shortcut;

import android.content.Intent;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.proxy.activity.ActivityManagerHook;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;

public class ShortCutBusiness extends BaseBusiness {
    private static final String TAG = "ShortCutBusiness";
    public static ShortCutBusiness instance;
    public BaseConfig config = ConfigManager.getConfig("shortcut");

    public ActivityManagerHook activityManagerHooker;

    public static ShortCutBusiness getInstance() {
        synchronized (ShortCutBusiness.class) {
            if (null == instance) {
                instance = new ShortCutBusiness();
            }
        }

        return instance;
    }

    public ShortCutBusiness() {
        installActivityManagerHook();
    }

    private void installActivityManagerHook() {
        assert this.config != null;

        if (!this.config.isHookEnabled()) {
            Logger.warn(TAG, "shortCut hook invalid by config");
            return;
        }


        boolean hooked;
        Logger.info(TAG, "shortCut hook valid ,Config " + this.config.toString());

        this.activityManagerHooker = ActivityManagerHook.getInstance();
        hooked = this.installHooker(this.activityManagerHooker);

        if (hooked) {
            Logger.info(TAG, "hook activityManagerService success in short cut");
        } else {
            Logger.error(TAG, "hook activityManagerService failed in short cut");
        }

    }


    @Override
    public void initBusiness() {
        if (activityManagerHooker != null) {
            activityManagerHooker.addHook(new ShortCutHooker(ShortCutBusiness.this));
        }
    }

    /**
     * ActivityManager broadcastIntent hooker，拦截创建快捷方式的广播
     */
    public static class ShortCutHooker extends MethodHook {

        private final ShortCutBusiness owner;

        public ShortCutHooker(ShortCutBusiness owner) {
            this.owner = owner;
        }

        @Override
        public String getMethodName() {
            return "broadcastIntent";
        }

        @Override
        public boolean isEnabled() {
            return owner.config.isMethodEnable(getMethodName());
        }

        @Override
        public Object invoke(Object target, Method method, Object... args) {
            if (owner.config.isModeMatched(getMethodName(), 2)) {
                Intent intent = (Intent) args[1];
                String action = intent != null ? intent.getAction() : null;
                if ("android.intent.action.CREATE_SHORTCUT".equals(action)
                        || "com.android.launcher.action.INSTALL_SHORTCUT".equals(action)) {
                    return 0;
                }
            }
            return super.invoke(target, method, args);
        }
    }
}
