/*
 * Reads and strips the Intent extra that carries the package name of the app that started an
 * Activity; both helpers do nothing with a null Intent. NewActivityHook reads this extra to decide
 * share permission, then removes it.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;

public final class CallingPackageExtras {

    /**
     * 获取启动一个Activity的应用包名
     *
     * @param intent 启动Activity的intent
     *
     * @return 应用包名，intent为空时返回null
     */
    public static String getCallingPackage(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("com.garsadex.extra_calling_package");
        }

        return null;
    }

    /**
     * 移除启动一个Activity的应用包名
     *
     * @param intent 启动Activity的intent
     */
    public static void removeCallingPackage(Intent intent) {
        if (intent != null) {
            intent.removeExtra("com.garsadex.extra_calling_package");
        }
    }
}
