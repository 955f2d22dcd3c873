package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.view.WindowManagerGlobal 镜像
 */
public class WindowManagerGlobal {
    public static final Class<?> TYPE = RefClass.load("android.view.WindowManagerGlobal");

    public static class V17 {
        public static final RefStaticMethod<Object> getWindowSession = RefStaticMethod.of(TYPE, "getWindowSession", 1);
        public static final RefStaticObject<Object> sWindowSession = RefStaticObject.of(TYPE, "sWindowSession");
    }

    public static class V23 {
        public static final RefStaticMethod<Object> getWindowSession = RefStaticMethod.of(TYPE, "getWindowSession", 0);
        public static final RefStaticObject<Object> sWindowSession = RefStaticObject.of(TYPE, "sWindowSession");
    }
}
