/*
 * Returns device identifiers read from values stored in SandboxSettings instead of querying the
 * system. Falls back to a fixed default when the context is null or the stored value is empty.
 */
package com.garsadex.sandbox.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sandbox.storage.SandboxSettings;

public class DeviceIdUtils {

    private static final String DEFAULT_DEVICEID_VALUE = "CBA12345";



    /**
     * 获取设备ID：优先使用imei，其次使用android_id，
     * 两个都为空时返回默认值
     *
     * @param appCtx
     * @return deviceId
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context appCtx) {
        // A null context returns the default before any settings lookup; beyond this check the
        // context is not used.
        if (null == appCtx) {
            return DEFAULT_DEVICEID_VALUE;
        }

        // Lookup order: a non-empty stored imei wins, then the stored android_id, then the
        // default. For example, an empty imei and an android_id of "abc" return "abc".
        String imei = SandboxSettings.getInstance().getString("global.deviceinfo.imei");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        String deviceId = SandboxSettings.getInstance().getString("global.deviceinfo.android_id");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        return DEFAULT_DEVICEID_VALUE;
    }

    /**
     * Same lookup as getDeviceId without the imei step, so an empty or null stored android_id
     * gives the default.
     */
    public static String getAndroidId(Context appCtx) {
        String androidId = DEFAULT_DEVICEID_VALUE;
        if (null == appCtx) {
            return androidId;
        }

        androidId = SandboxSettings.getInstance().getString("global.deviceinfo.android_id");

        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        return DEFAULT_DEVICEID_VALUE;
    }
}
