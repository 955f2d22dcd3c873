package com.garsadex.sandbox.common.util;

import android.os.Build;

/**
 * 厂商 ROM 判断
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
