package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 镜像类的反射工具：按名字找隐藏类、方法（按参数个数）和字段，找不到返回 null
 */
public final class RefClass {

    private RefClass() {
    }

    public static Class<?> load(String className) {
        try {
            return Class.forName(className, false, RefClass.class.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }

    static Method findMethod(Class<?> cls, String name, int argc, boolean isStatic) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == argc
                        && Modifier.isStatic(m.getModifiers()) == isStatic) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        if (cls != null && !isStatic) {
            for (Class<?> i : cls.getInterfaces()) {
                Method m = findMethod(i, name, argc, false);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    static Field findField(Class<?> cls, String name, boolean isStatic) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (Modifier.isStatic(f.getModifiers()) != isStatic) {
                    return null;
                }
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    static Object invoke(Method m, Object receiver, Object... args) {
        try {
            return m.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw RefClass.<RuntimeException>sneaky(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) t;
    }
}
