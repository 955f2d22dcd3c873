package com.garsadex.sandbox.base.mirror.clip;

import android.content.ClipData;
import android.os.IInterface;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefMethod;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;

/**
 * android.content.IClipboard 镜像，按各版本的参数形式区分
 */
public class IClipboard {
    public static final Class<?> TYPE = RefClass.load("android.content.IClipboard");

    public static class Stub {
        public static final Class<?> TYPE = RefClass.load("android.content.IClipboard$Stub");
        public static final RefStaticMethod<IInterface> asInterface = RefStaticMethod.of(TYPE, "asInterface", 1);
    }

    /** (..., String callingPackage) */
    public static class IClipboardA {
        public static final RefMethod<ClipData> getPrimaryClip = RefMethod.of(TYPE, "getPrimaryClip", 1);
        public static final RefMethod<Void> setPrimaryClip = RefMethod.of(TYPE, "setPrimaryClip", 2);
        public static final RefMethod<Void> addPrimaryClipChangedListener = RefMethod.of(TYPE, "addPrimaryClipChangedListener", 2);
        public static final RefMethod<Boolean> hasPrimaryClip = RefMethod.of(TYPE, "hasPrimaryClip", 1);
        public static final RefMethod<Boolean> hasClipboardText = RefMethod.of(TYPE, "hasClipboardText", 1);
    }

    /** 无 callingPackage 参数 */
    public static class IClipboardB {
        public static final RefMethod<ClipData> getPrimaryClip = RefMethod.of(TYPE, "getPrimaryClip", 0);
        public static final RefMethod<Boolean> hasPrimaryClip = RefMethod.of(TYPE, "hasPrimaryClip", 0);
        public static final RefMethod<Void> setPrimaryClip = RefMethod.of(TYPE, "setPrimaryClip", 1);
        public static final RefMethod<Void> addPrimaryClipChangedListener = RefMethod.of(TYPE, "addPrimaryClipChangedListener", 1);
        public static final RefMethod<Boolean> hasClipboardText = RefMethod.of(TYPE, "hasClipboardText", 0);
    }

    /** (..., String callingPackage, int userId) */
    public static class IClipboardC {
        public static final RefMethod<ClipData> getPrimaryClip = RefMethod.of(TYPE, "getPrimaryClip", 2);
        public static final RefMethod<Void> setPrimaryClip = RefMethod.of(TYPE, "setPrimaryClip", 3);
        public static final RefMethod<Void> addPrimaryClipChangedListener = RefMethod.of(TYPE, "addPrimaryClipChangedListener", 3);
        public static final RefMethod<Boolean> hasPrimaryClip = RefMethod.of(TYPE, "hasPrimaryClip", 2);
        public static final RefMethod<Boolean> hasClipboardText = RefMethod.of(TYPE, "hasClipboardText", 2);
    }

    /** (..., String callingPackage, String attributionTag, int userId, int deviceId) */
    public static class IClipboardD {
        public static final RefMethod<ClipData> getPrimaryClip = RefMethod.of(TYPE, "getPrimaryClip", 4);
        public static final RefMethod<Void> setPrimaryClip = RefMethod.of(TYPE, "setPrimaryClip", 5);
        public static final RefMethod<Void> addPrimaryClipChangedListener = RefMethod.of(TYPE, "addPrimaryClipChangedListener", 5);
        public static final RefMethod<Boolean> hasPrimaryClip = RefMethod.of(TYPE, "hasPrimaryClip", 4);
        public static final RefMethod<Boolean> hasClipboardText = RefMethod.of(TYPE, "hasClipboardText", 4);
    }
}
