package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.view.ViewRootImpl 镜像（4.1 以下的静态 WindowSession）
 */
public class ViewRootImpl {
    public static final Class<?> TYPE = RefClass.load("android.view.ViewRootImpl");
    public static final RefStaticMethod<Object> getWindowSession = RefStaticMethod.of(TYPE, "getWindowSession", 1);
    public static final RefStaticObject<Object> sWindowSession = RefStaticObject.of(TYPE, "sWindowSession");
}
