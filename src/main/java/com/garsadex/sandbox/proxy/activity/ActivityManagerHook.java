package com.garsadex.sandbox.proxy.activity;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.ActivityManager;
import com.garsadex.sandbox.base.mirror.ActivityTaskManager;
import com.garsadex.sandbox.base.mirror.Singleton;
import com.garsadex.sandbox.base.reflect.RefStaticObject;
import com.garsadex.sandbox.log.Logger;

/**
 * 代理 IActivityManager 单例；10 起 startActivity 系列在 IActivityTaskManager，一并代理，共用同一组 hook
 */
public class ActivityManagerHook extends BinderHookStub {

    private static final String TAG = "ActivityManagerHook";
    private final Object taskManagerProxy;

    private static final class Holder {
        private static final ActivityManagerHook INSTANCE = new ActivityManagerHook();
    }

    public static ActivityManagerHook getInstance() {
        return Holder.INSTANCE;
    }

    private ActivityManagerHook() {
        super(SandboxManager.getBaseActivityManager());
        taskManagerProxy = newProxy(instanceOf(ActivityTaskManager.IActivityTaskManagerSingleton));
    }

    private static Object instanceOf(RefStaticObject<Object> singleton) {
        try {
            return Singleton.get.call(singleton.get());
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void hook() {
        Singleton.mInstance.set(ActivityManager.IActivityManagerSingleton.get(), getProxy());
        if (taskManagerProxy != null) {
            Singleton.mInstance.set(ActivityTaskManager.IActivityTaskManagerSingleton.get(), taskManagerProxy);
        }
        Logger.info(TAG, "replace activity manager");
    }

    @Override
    public boolean isHooked() {
        return getProxy() != null
                && Singleton.mInstance.get(ActivityManager.IActivityManagerSingleton.get()) == getProxy()
                && (taskManagerProxy == null
                || Singleton.mInstance.get(ActivityTaskManager.IActivityTaskManagerSingleton.get()) == taskManagerProxy);
    }
}
