package com.garsadex.sandbox.proxy.instrumentation;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.hook.Hooker;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.base.mirror.ActivityThread;
import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 替换 ActivityThread.mInstrumentation，newActivity / callActivityOnCreate / execStartActivity 交给 MethodHook
 */
public class InstrumentationHook extends Instrumentation implements Hooker {

    private static final String TAG = "InstrumentationHook";
    private Instrumentation base;
    private final Map<String, MethodHook> hooks = new HashMap<>();

    private static final class Holder {
        private static final InstrumentationHook INSTANCE = new InstrumentationHook();
    }

    public static InstrumentationHook getInstance() {
        return Holder.INSTANCE;
    }

    public void addHook(MethodHook hook) {
        synchronized (hooks) {
            hooks.put(hook.getMethodName(), hook);
        }
    }

    @Override
    public void hook() {
        Object activityThread = ActivityThread.currentActivityThread.call();
        Instrumentation origin = SandboxManager.getBaseInstrumentation();
        if (origin == null) {
            origin = ActivityThread.mInstrumentation.get(activityThread);
        }
        if (origin != this && origin != base) {
            base = origin;
            copyFields(base);
        }
        ActivityThread.mInstrumentation.set(activityThread, this);
        Logger.info(TAG, "replace instrumentation");
    }

    @Override
    public boolean isHooked() {
        return ActivityThread.mInstrumentation.get(ActivityThread.currentActivityThread.call()) == this;
    }

    public boolean isHookValid() {
        return isHooked();
    }

    public boolean restoreHooker() {
        return install();
    }

    /**
     * 未覆盖的方法走父类实现，需要原 Instrumentation 的状态
     */
    private void copyFields(Instrumentation from) {
        for (Field f : Instrumentation.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(this, f.get(from));
            } catch (Throwable t) {
                Logger.warn(TAG, "copy field " + f.getName() + " failed: " + t);
            }
        }
    }

    private Object dispatch(String name, Class<?>[] types, Object... args) {
        Method method;
        try {
            method = Instrumentation.class.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        MethodHook hook;
        synchronized (hooks) {
            hook = hooks.get(name);
        }
        if (hook != null && hook.isEnabled()) {
            return hook.invoke(base, method, args);
        }
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw RefClass.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) {
        return (Activity) dispatch("newActivity",
                new Class<?>[]{ClassLoader.class, String.class, Intent.class}, cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        dispatch("callActivityOnCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, icicle);
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        return (ActivityResult) dispatch("execStartActivity",
                new Class<?>[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class},
                who, contextThread, token, target, intent, requestCode, options);
    }

    // 其余生命周期回调交给原 Instrumentation
    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        base.callApplicationOnCreate(app);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        base.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        base.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        base.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        base.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        base.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        base.callActivityOnDestroy(activity);
    }
}
