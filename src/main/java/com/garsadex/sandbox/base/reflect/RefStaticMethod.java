package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Method;

/**
 * 隐藏静态方法的镜像；方法不存在时 of() 返回 null
 */
public class RefStaticMethod<T> {

    private final Method method;

    private RefStaticMethod(Method method) {
        this.method = method;
    }

    public static <T> RefStaticMethod<T> of(Class<?> cls, String name, int argc) {
        Method m = cls == null ? null : RefClass.findMethod(cls, name, argc, true);
        return m == null ? null : new RefStaticMethod<T>(m);
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        return (T) RefClass.invoke(method, null, args);
    }
}
