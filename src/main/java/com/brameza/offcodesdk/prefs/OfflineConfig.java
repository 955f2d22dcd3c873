/*
 * Stores SDK settings and device values in shared preferences through PrefsUtil, under fixed
 * string keys, using the Context saved by setContext. setContext must run before any getter or
 * setter, because every accessor passes appContext to PrefsUtil. Each getter supplies a default of
 * the same type its setter writes, because PrefsUtil picks the preferences read method from that
 * default's type.
 */
package com.brameza.offcodesdk.prefs;

import android.content.Context;

public class OfflineConfig {

    /**
     * Shared by every accessor; stays null until setContext is called.
     */
    public static Context appContext;

    /*
     *setContext 传入context
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /*
     *setVerifySo 传入verifySo
     */
    public static void setVerifySo(boolean verifySo) {
        PrefsUtil.putPref(appContext, "key_app_verify_so", verifySo);
    }


    public static boolean isVerifySo() {
        return PrefsUtil.getPref(appContext, "key_app_verify_so", false);
    }

    public static int getNeedUpToDate() {
        // The flag is stored as a string, so it is parsed back: setNeedUpToDate(1) stores "1" and
        // this returns 1. When nothing is stored, the default "0" yields 0, and a non-numeric
        // stored string throws NumberFormatException.
        return Integer.valueOf(PrefsUtil.getPref(appContext, "key_app_need_up_to_date", "0"));
    }

    public static void setNeedUpToDate(int need) {
        PrefsUtil.putPref(appContext, "key_app_need_up_to_date", String.valueOf(need));
    }

    public static void setVerification(String verification) {
        // Null arguments are ignored by putPref, so passing null keeps the previously stored value
        // rather than clearing it; string values are trimmed before saving.
        PrefsUtil.putPref(appContext, "key_app_verification", verification);
    }

    public static void setServerSocketIp(String serverSocketIp) {
        PrefsUtil.putPref(appContext, "key_app_serversocket_ip", serverSocketIp);
    }

    public static String getServerSocketIp() {
        // Reads back with an empty-string default, so an unset IP returns "".
        return PrefsUtil.getPref(appContext, "key_app_serversocket_ip", "");
    }

    public static void setPosSn(String posSn) {
        PrefsUtil.putPref(appContext, "pos_sn", posSn);
    }

    public static String getPosSn() {
        return PrefsUtil.getPref(appContext, "pos_sn", "");
    }


    public static void setPosMac(String posMac) {
        PrefsUtil.putPref(appContext, "pos_mac", posMac);
    }

    public static String getPosMac() {
        return PrefsUtil.getPref(appContext, "pos_mac", "");
    }


    public static void setFirstSetParams(String deviceId) {
        PrefsUtil.putPref(appContext, "key_first_set_params", deviceId);
    }


    public static String getFirstSetParams() {
        return PrefsUtil.getPref(appContext, "key_first_set_params", "");
    }

    public static void setFilesPath(String path) {
        PrefsUtil.putPref(appContext, "key_files_path", path);
    }

    public static String getFilePath() {
        return PrefsUtil.getPref(appContext, "key_files_path", "");
    }

    public static void setVoucher(String voucher) {
        PrefsUtil.putPref(appContext, "key_voucher_no", voucher);
    }

    public static String getVoucherNo() {
        return PrefsUtil.getPref(appContext, "key_voucher_no", "");
    }

    public static void setCodeCount(int count) {
        // Stored with putInt, so getCodeCount must read with an Integer default, which it does
        // with 0.
        PrefsUtil.putPref(appContext, "key_code_count", count);
    }

    public static int getCodeCount() {
        return PrefsUtil.getPref(appContext, "key_code_count", 0);
    }

    public static void setUserPid(String pid) {
        PrefsUtil.putPref(appContext, "key_user_pid", pid);
    }

    public static String getUserPid() {
        return PrefsUtil.getPref(appContext, "key_user_pid", "");
    }

    public static void setSoDeviceId(String deviceId) {
        PrefsUtil.putPref(appContext, "key_so_device_id", deviceId);
    }

    public static String getSoDeviceId() {
        return PrefsUtil.getPref(appContext, "key_so_device_id", "");
    }

    public static boolean isPackageCheckSkipped() {
        // Returns false when the key has never been written.
        return PrefsUtil.getPref(appContext, "key_skip_package_check", false);
    }

    public static void setAuthorized(boolean authorized) {
        PrefsUtil.putPref(appContext, "key_sdk_authorized", authorized);
    }

    public static void setOnlineResponse(String response) {
        PrefsUtil.putPref(appContext, "key_online_response", response);
    }

    public static void setBarcode(String barcode) {
        PrefsUtil.putPref(appContext, "key_barcode", barcode);
    }
}
