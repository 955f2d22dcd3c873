package com.garsadex.sandbox.base.reflect;

import java.lang.reflect.Field;

/**
 * 隐藏静态 int 常量的镜像；不存在时 of() 返回 null
 */
public class RefStaticInt {

    private final Field field;

    private RefStaticInt(Field field) {
        this.field = field;
    }

    public static RefStaticInt of(Class<?> cls, String name) {
        Field f = cls == null ? null : RefClass.findField(cls, name, true);
        return f == null ? null : new RefStaticInt(f);
    }

    public int get() {
        try {
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
