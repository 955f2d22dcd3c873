package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Method;

/**
 * 隐藏实例方法的镜像；方法不存在时 of() 返回 null
 */
public class RefMethod<T> {

    private final Method method;

    private RefMethod(Method method) {
        this.method = method;
    }

    public static <T> RefMethod<T> of(Class<?> cls, String name, int argc) {
        Method m = cls == null ? null : RefClass.findMethod(cls, name, argc, false);
        return m == null ? null : new RefMethod<T>(m);
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        return (T) RefClass.invoke(method, receiver, args);
    }

    public boolean isExist() {
        return method != null;
    }
}
