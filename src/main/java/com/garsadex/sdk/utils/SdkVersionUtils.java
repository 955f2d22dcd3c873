package com.garsadex.sdk.utils;

import android.os.Build;

public class SdkVersionUtils {
    /**
     * IActivityManager.startActivity 带 callingPackage 参数(4.3+)
     */
    public static boolean hasCallingPackageArg() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean supportsIntentClipData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isBelowAndroid41() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAndroid42() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isBelowApi23() {
        return isPreMarshmallow();
    }

    /**
     * 三星剪贴板(SemClipboardManager)
     */
    public static boolean supportsSemClipboard() {
        try {
            Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
