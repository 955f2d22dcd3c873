package com.garsadex.sandbox.base.hook;

import android.content.pm.ParceledListSlice;

import com.garsadex.sandbox.base.reflect.RefClass;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 单个方法的 hook；getMethodName() 返回 "hook_all" 时拦截所有方法
 */
public abstract class MethodHook {

    public static final String HOOK_ALL = "hook_all";

    public abstract String getMethodName();

    public boolean isEnabled() {
        return true;
    }

    /**
     * 默认调用原方法；返回 ParceledListSlice 的交给 hook 其中的 List
     */
    public Object invoke(Object who, Method method, Object... args) {
        try {
            method.setAccessible(true);
            Object result = method.invoke(who, args);
            return result instanceof ParceledListSlice ? ((ParceledListSlice<?>) result).getList() : result;
        } catch (InvocationTargetException e) {
            throw RefClass.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
