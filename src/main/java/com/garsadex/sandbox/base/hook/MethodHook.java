package com.garsadex.sandbox.base.hook;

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
     * 默认调用原方法
     */
    public Object invoke(Object who, Method method, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(who, args);
        } catch (InvocationTargetException e) {
            throw RefClass.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
