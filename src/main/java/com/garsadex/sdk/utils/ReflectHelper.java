package com.garsadex.sdk.utils;

import java.lang.reflect.Field;

public class ReflectHelper {
    public static Object getField(String className, String fieldName, Object target) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * 在对象的类及其父类中查找字段
     */
    public static Field findField(Object obj, String name) throws NoSuchFieldException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try super class
            }
        }
        throw new NoSuchFieldException(name + " not found in " + obj.getClass());
    }
}
