package com.garsadex.sandbox.base.mirror.clip;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefMethod;

/**
 * 三星剪切板服务接口镜像
 */
public class IClipboardService {

    public static class IClipboardServiceA {
        public static final Class<?> TYPE = RefClass.load("android.sec.clipboard.IClipboardService");
        public static final RefMethod<Void> addClip = RefMethod.of(TYPE, "addClip", 2);
    }
}
