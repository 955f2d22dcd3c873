package com.garsadex.sandbox.base.mirror;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.IInterface;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefObject;
import com.garsadex.sandbox.base.reflect.RefStaticInt;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.app.ActivityThread 镜像
 */
public class ActivityThread {
    public static final Class<?> TYPE = RefClass.load("android.app.ActivityThread");
    public static final RefStaticMethod<Object> currentActivityThread = RefStaticMethod.of(TYPE, "currentActivityThread", 0);
    public static final RefObject<Instrumentation> mInstrumentation = RefObject.of(TYPE, "mInstrumentation");
    public static final RefObject<Handler> mH = RefObject.of(TYPE, "mH");
    public static final RefStaticObject<IInterface> sPackageManager = RefStaticObject.of(TYPE, "sPackageManager");

    public static class H {
        public static final Class<?> TYPE = RefClass.load("android.app.ActivityThread$H");
        public static final RefStaticInt LAUNCH_ACTIVITY = RefStaticInt.of(TYPE, "LAUNCH_ACTIVITY");
        public static final RefStaticInt RECEIVER = RefStaticInt.of(TYPE, "RECEIVER");
    }
}
