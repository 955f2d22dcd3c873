/*
 * Checks Build.MANUFACTURER for a vendor substring; the Huawei check is case-sensitive, while the
 * vivo and oppo checks lowercase the name first.
 */
package com.garsadex.sdk.device.hardware;

import android.os.Build;

public class VendorUtils {
    /**
     * 检查是否是华为
     */
    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    /**
     * 检查是否是vivo
     */
    public static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }
}
