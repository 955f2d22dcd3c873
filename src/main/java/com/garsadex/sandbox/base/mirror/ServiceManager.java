package com.garsadex.sandbox.base.mirror;

import android.os.IBinder;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

import java.util.Map;

/**
 * android.os.ServiceManager 镜像
 */
public class ServiceManager {
    public static final Class<?> TYPE = RefClass.load("android.os.ServiceManager");
    public static final RefStaticMethod<IBinder> getService = RefStaticMethod.of(TYPE, "getService", 1);
    public static final RefStaticObject<Map<String, IBinder>> sCache = RefStaticObject.of(TYPE, "sCache");
}
