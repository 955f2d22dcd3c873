/*
 * Sets the launcher badge count through the push SDK's Huawei badge call, and does nothing on
 * other brands.
 */
package com.mirario.superapp.util;

import android.content.Context;
import android.os.Build;

import com.igexin.sdk.PushManager;

public class BadgeUtil {

    /**
     * 华为设置角标
     */
    public static void setBadge(Context context,int number){
        // equals is case-sensitive and exact, so a brand reported in any other spelling is
        // skipped.
        if (Build.BRAND.equals("HUAWEI")) {
            PushManager.getInstance().setHwBadgeNum(context,number);
        }
    }
}
