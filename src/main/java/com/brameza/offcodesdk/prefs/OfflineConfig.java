package com.brameza.offcodesdk.prefs;

import android.content.Context;

public class OfflineConfig {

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
        return Integer.valueOf(PrefsUtil.getPref(appContext, "key_app_need_up_to_date", "0"));
    }

    public static void setNeedUpToDate(int need) {
        PrefsUtil.putPref(appContext, "key_app_need_up_to_date", String.valueOf(need));
    }

    public static void setVerification(String verification) {
        PrefsUtil.putPref(appContext, "key_app_verification", verification);
    }

    public static void setServerSocketIp(String serverSocketIp) {
        PrefsUtil.putPref(appContext, "key_app_serversocket_ip", serverSocketIp);
    }

    public static String getServerSocketIp() {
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
}
