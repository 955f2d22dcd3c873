package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;

/**
 * android.app.ActivityManagerNative 镜像
 */
public class ActivityManagerNative {
    public static final Class<?> TYPE = RefClass.load("android.app.ActivityManagerNative");
    public static final RefStaticMethod<Object> getDefault = RefStaticMethod.of(TYPE, "getDefault", 0);
}
