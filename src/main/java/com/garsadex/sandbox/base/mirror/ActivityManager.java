package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.app.ActivityManager 镜像（8.0 起 IActivityManager 单例）
 */
public class ActivityManager {
    public static final Class<?> TYPE = RefClass.load("android.app.ActivityManager");
    public static final RefStaticObject<Object> IActivityManagerSingleton = RefStaticObject.of(TYPE, "IActivityManagerSingleton");
}
