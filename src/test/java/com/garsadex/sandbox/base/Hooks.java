package com.garsadex.sandbox.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** Calls a method through the hook table a business installed, over a service the test makes (Robolectric's are null proxies). */
public final class Hooks {
    private Hooks() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    public static Object call(BinderHookStub stub, Object base, String name, Object... args) throws Throwable {
        for (Class<?> type : base.getClass().getInterfaces()) {
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return stub.dispatch(base, m, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
