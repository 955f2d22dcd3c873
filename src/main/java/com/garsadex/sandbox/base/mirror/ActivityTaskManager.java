package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.app.ActivityTaskManager 镜像（10 起 startActivity 系列在这里）
 */
public class ActivityTaskManager {
    public static final Class<?> TYPE = RefClass.load("android.app.ActivityTaskManager");
    public static final RefStaticObject<Object> IActivityTaskManagerSingleton = RefStaticObject.of(TYPE, "IActivityTaskManagerSingleton");
}
