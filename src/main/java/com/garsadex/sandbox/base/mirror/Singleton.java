package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefMethod;
import com.garsadex.sandbox.base.reflect.RefObject;

/**
 * android.util.Singleton 镜像
 */
public class Singleton {
    public static final Class<?> TYPE = RefClass.load("android.util.Singleton");
    public static final RefMethod<Object> get = RefMethod.of(TYPE, "get", 0);
    public static final RefObject<Object> mInstance = RefObject.of(TYPE, "mInstance");
}
