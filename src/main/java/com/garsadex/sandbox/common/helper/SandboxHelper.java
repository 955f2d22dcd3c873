package com.garsadex.sandbox.common.helper;

import android.content.Context;

import com.garsadex.sandbox.log.Logger;

/**
 * 沙箱事件上报，经日志输出给宿主
 */
public class SandboxHelper {

    public static final class Holder {
        public static final SandboxHelper INSTANCE = new SandboxHelper();
    }

    public static SandboxHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void report(Context context, String key, int value) {
        String pkg = context == null ? "" : context.getPackageName();
        Logger.info("SandboxReport", pkg + " " + key + "=" + value);
    }
}
