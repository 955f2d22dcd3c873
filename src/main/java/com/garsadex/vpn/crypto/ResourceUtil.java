package com.garsadex.vpn.crypto;

import android.content.Context;

import com.garsadex.sdk.Internal.GarsadexCore;

public class ResourceUtil {

    public static String getString(int resId) {
        Context context = GarsadexCore.getContext();
        try {
            return context.getResources().getString(resId);
        } catch (Exception e) {
            // 资源表中没有该id（或SDK未初始化）时退回id本身
            return "0x" + Integer.toHexString(resId);
        }
    }

    // 运维日志用
    public static String getOperLogString(int resId) {
        return getString(resId);
    }
}
