package com.garsadex.sandbox.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garsadex.sandbox.SandboxManager;

/**
 * 应用包工具
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * 应用已安装且未被停用
     */
    public static boolean isUsable(String packageName) {
        try {
            ApplicationInfo info = SandboxManager.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }
}
