package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Field;

/**
 * 隐藏实例字段的镜像；字段不存在时 of() 返回 null
 */
public class RefObject<T> {

    private final Field field;

    private RefObject(Field field) {
        this.field = field;
    }

    public static <T> RefObject<T> of(Class<?> cls, String name) {
        Field f = cls == null ? null : RefClass.findField(cls, name, false);
        return f == null ? null : new RefObject<T>(f);
    }

    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object obj, Object value) {
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
