package com.garsadex.sandbox.base.mirror.clip;

import android.os.IInterface;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefObject;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * 剪切板管理类镜像：系统默认（8.0 以下）、三星、小米
 */
public class ClipboardManager {

    public static class ClipboardManagerDefault {
        public static final Class<?> TYPE = RefClass.load("android.content.ClipboardManager");
        public static final RefStaticMethod<IInterface> getService = RefStaticMethod.of(TYPE, "getService", 0);
        public static final RefStaticObject<IInterface> sService = RefStaticObject.of(TYPE, "sService");
    }

    public static class SamsungSemClipboardManager {
        public static final Class<?> TYPE = RefClass.load("com.samsung.android.content.clipboard.SemClipboardManager");
        public static final RefStaticMethod<IInterface> getService = RefStaticMethod.of(TYPE, "getService", 0);
        public static final RefStaticObject<IInterface> sService = RefStaticObject.of(TYPE, "sService");
    }

    public static class SamsungClipboardManager {
        public static final Class<?> TYPE = RefClass.load("android.content.ClipboardManager");
        public static final RefStaticMethod<IInterface> getServiceEx = RefStaticMethod.of(TYPE, "getServiceEx", 0);
        public static final RefStaticObject<IInterface> sServiceEx = RefStaticObject.of(TYPE, "sServiceEx");
    }

    public static class SamsungClipboardExManager {
        public static final Class<?> TYPE = RefClass.load("android.sec.clipboard.ClipboardExManager");
        public static final RefStaticObject<IInterface> sService = RefStaticObject.of(TYPE, "sService");
    }

    public static class MiuiClipServiceManagerExtra {
        public static final Class<?> TYPE = RefClass.load("miui.content.ClipServiceManagerExtra");
        public static final RefStaticMethod<Object> getInstance = RefStaticMethod.of(TYPE, "getInstance", 0);
        public static final RefObject<IInterface> mService = RefObject.of(TYPE, "mService");
    }
}
