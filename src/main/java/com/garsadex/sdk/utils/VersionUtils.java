package com.garsadex.sdk.utils;

import android.os.Build;

public class VersionUtils {
    public static boolean isAboveAndroidP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
