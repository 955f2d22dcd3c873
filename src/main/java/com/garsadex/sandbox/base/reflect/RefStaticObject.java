package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Field;

/**
 * 隐藏静态字段的镜像；字段不存在时 of() 返回 null
 */
public class RefStaticObject<T> {

    private final Field field;

    private RefStaticObject(Field field) {
        this.field = field;
    }

    public static <T> RefStaticObject<T> of(Class<?> cls, String name) {
        Field f = cls == null ? null : RefClass.findField(cls, name, true);
        return f == null ? null : new RefStaticObject<T>(f);
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(Object value) {
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
