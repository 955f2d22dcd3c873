package com.garsadex.sandbox.common.compat;

import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;

/**
 * 9.0 起解除隐藏 API 限制：经 Class 自身的反射方法调用 VMRuntime.setHiddenApiExemptions("L")
 */
public final class HiddenApiAccess {

    private HiddenApiAccess() {
    }

    public static void enable() {
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable t) {
            Logger.warn("HiddenApiAccess", "enable hidden api failed: " + t);
        }
    }
}
