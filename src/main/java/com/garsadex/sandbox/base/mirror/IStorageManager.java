package com.garsadex.sandbox.base.mirror;

import android.os.IInterface;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;

/**
 * android.os.storage.IStorageManager 镜像（8.0 起）
 */
public class IStorageManager {
    public static class V26 {
        public static final Class<?> TYPE = RefClass.load("android.os.storage.IStorageManager$Stub");
        public static final RefStaticMethod<IInterface> asInterface = RefStaticMethod.of(TYPE, "asInterface", 1);
    }

    public static class V28 {
        public static final Class<?> TYPE = RefClass.load("android.os.storage.IStorageManager$Stub");
        public static final RefStaticMethod<IInterface> asInterface = RefStaticMethod.of(TYPE, "asInterface", 1);
    }
}
