package com.garsadex.sandbox.base.mirror;

import com.garsadex.sandbox.base.reflect.RefObject;

/**
 * android.os.Handler 镜像
 */
public class Handler {
    public static final RefObject<android.os.Handler.Callback> mCallback = RefObject.of(android.os.Handler.class, "mCallback");
}
