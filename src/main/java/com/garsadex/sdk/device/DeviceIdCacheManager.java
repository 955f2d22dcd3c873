/*
 * Keeps three device identifiers (IMEI, Android ID and Wi-Fi MAC) in an in-memory table backed by
 * a private SharedPreferences file whose values pass through VpnUtils encrypt and decrypt. init
 * stores the context, loads any saved values from preferences into memory, then reads from the
 * device each identifier still missing. Every later lookup goes through getAndSaveCache, which
 * returns the memory value or retries the device read for that one key. A value enters memory from
 * the device only after it has been written, read back and decrypted to an identical string. Until
 * init has stored a context, lookups throw RuntimeException.
 */
package com.garsadex.sdk.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.sdk.device.hardware.MacAddressUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.util.VpnUtils;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class DeviceIdCacheManager {
    public static final String DEVICE_INFO_PREFIX = "global.deviceinfo.";
    public static final String  CONF_KEY_IMEI = DEVICE_INFO_PREFIX + "imei";
    public static final String CONF_KEY_ANDROID_ID = DEVICE_INFO_PREFIX + "android_id";
    public static final String CONF_KEY_WIFI_MAC = DEVICE_INFO_PREFIX + "wifi_mac";

    public static final String TAG = "DeviceIdCacheManager";

    /**
     * Preference keys that loadCachedKeys restores at startup; all three share DEVICE_INFO_PREFIX.
     */
    public static final List<String> confKeys = Arrays.asList(CONF_KEY_IMEI,CONF_KEY_ANDROID_ID, CONF_KEY_WIFI_MAC);
    /**
     * Plain-text values keyed by the CONF_KEY constants; an absent key reads as the caller's
     * default, and empty values never land here because every put is guarded by an emptiness
     * check.
     */
    public Hashtable<String, String> cache = new Hashtable<String, String>();
    /**
     * Set only at the end of init, after the cache is filled; a second init returns early, while
     * checkInitialized looks at appContext rather than this flag.
     */
    public boolean initialized = false;
    /**
     * Null until init; checkInitialized treats null as not initialized.
     */
    public Context appContext = null;

    /**
     * Returns "" for a key not in memory, so callers test emptiness rather than null.
     */
    private synchronized String getCached(String key) {
        checkInitialized();
        return getCachedOrDefault(key, "");
    }

    private synchronized String getCachedOrDefault(String key, String defaultVal) {
        checkInitialized();
        return getFromMemory(key, defaultVal);
    }

    private synchronized void putCache(String key, String value) {
        cache.put(key, value);
    }

    /**
     * Each cache step skips identifiers already restored from preferences, so on a restart only
     * missing ones reach device APIs.
     */
    private synchronized void fillCache() {
        checkInitialized();
        cacheImei(appContext);
        cacheWifiMac(appContext);
        cacheAndroidId(appContext);
    }

    /**
     * A key absent from preferences is read as "" before decryption.
     */
    private String getDecryptedPref(String key) {
        String encryptedVal = getPref(key);
        return decryptValue(encryptedVal);

    }

    private String decryptValue(String encryptedVal) {
        // 本地加密算法
        return VpnUtils.decrypt(encryptedVal);
    }
    private String encryptValue(String val) {
        // 本地加密算法
        return VpnUtils.encrypt(val);
    }


    private String getFromMemory(String key, String defaultVal) {
        if (cache.containsKey(key) == false) {
            return defaultVal;
        }

        return cache.get(key);
    }

    private String getPref(String key) {
        Context context = appContext;
        // getPref and putPref use the same private preferences file, so reads see what putPref
        // wrote.
        SharedPreferences pref = context.getSharedPreferences("com.garsadex.prefs.device", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    private void putPref(String key, String val) {

        SharedPreferences.Editor editor = appContext.getSharedPreferences("com.garsadex.prefs.device", Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // read-back in writeAndVerify sees the new value before the disk write finishes.
        editor.apply();
    }

    /**
     * Checks appContext, which init sets before loading, so calls made from inside init pass.
     */
    private void checkInitialized() {
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error(TAG, errorMsg);
            throw new RuntimeException(errorMsg);
        }
    }

    private void cacheImei(Context appContext) {
        String key = CONF_KEY_IMEI;
        // A non-empty IMEI already in memory short-circuits, so the device is queried again only
        // while no value has been cached.
        String imei = getFromMemory(key, "");

        if (TextUtils.isEmpty(imei) == false) {
            return;
        }
        // An empty or null result (no permission, no telephony service or an exception) leaves the
        // cache untouched, so a later getAndSaveCache can try again.
        imei = readImei(appContext);
        if (TextUtils.isEmpty(imei)) {
            SFLogN.info(TAG, "getIMEI failed! IMEI is empty!");
            return;
        } else {
            if (saveAndCache(key, imei)) {
                SFLogN.info(TAG, "update config success! key:" + key + " value:" + imei);
            } else {
                SFLogN.warn2(TAG, "update config failed!" + key, "write data failed!");
            }
        }
    }

    public static String readImei(Context appContext) {
        String deviceId = "";
        try {
            // checkPermission with this process's pid and uid asks whether the app itself holds
            // READ_PHONE_STATE; without it "" is returned and TelephonyManager is never touched.
            int permissionState = appContext.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid());
            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                SFLogN.info(TAG,"getHardId, has READ_PHONE_STATE permission,get imei");
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // getDeviceId can return null, which is then returned; callers use
                    // TextUtils.isEmpty, which covers both null and "".
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including a SecurityException from getDeviceId, is logged and "" is
            // returned.
            SFLogN.info(TAG, "getHardId failed!", e);
        }
        return deviceId;
    }

    /**
     * Memory is updated only when the persisted copy verifies, so for keys written here memory and
     * preferences agree.
     */
    private boolean saveAndCache(String key, String val) {
        boolean success = writeAndVerify(key, val);
        if (success) {
            putCache(key, val);
        }
        return success;
    }

    /**
     * Round trip example: val "abc" is encrypted, stored, read back and decrypted; true is
     * returned only if that yields "abc" again, otherwise the caller logs a failed write and
     * caches nothing.
     */
    private boolean writeAndVerify(String key, String val) {
        String encryptVal = encryptValue(val);
        putPref(key, encryptVal);
        String newVal = getDecryptedPref(key);
        if (TextUtils.equals(val, newVal)) {
            return true;
        } else {
            return false;
        }
    }

    private void cacheWifiMac(Context context) {
        String key = CONF_KEY_WIFI_MAC;
        String wifimac = getFromMemory(key, "");

        if (TextUtils.isEmpty(wifimac) == false) {
            return;
        }
        // Unlike IMEI and Android ID, an empty MAC is logged as an error; the cache is still left
        // empty for a later retry.
        wifimac = MacAddressUtils.getMacAddress(context);
        if(TextUtils.isEmpty(wifimac)){
            SFLogN.error2(TAG, "getWifiMac failed! ", "WifiMac address is empty!");
            return;
        }

        if (saveAndCache(key, wifimac)) {
            SFLogN.info(TAG, "update config success! key:" + key + " value:" + wifimac);
        } else {
            SFLogN.warn2(TAG, "update config failed!" + key, "write data failed!");
        }
    }

    private void cacheAndroidId(Context context) {
        String key = CONF_KEY_ANDROID_ID;
        String android_id = getFromMemory(key, "");

        if (TextUtils.isEmpty(android_id) == false) {
            return;
        }
        // Settings.Secure.getString may return null; isEmpty below treats that like "".
        android_id = getAndroidId(context);
        if (TextUtils.isEmpty(android_id)) {
            SFLogN.info(TAG, "getAndroidId failed! android id is empty!");
            return;
        }

        if (saveAndCache(key, android_id)) {
            SFLogN.info(TAG, "update config success! key:" + key + " value:" + android_id);
        } else {
            SFLogN.warn2(TAG, "update config failed!" + key, "write data failed!");
        }
    }


    /**
     * Static and uncached: each call queries the content resolver directly.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Values that decrypt to empty are skipped, so a key absent from preferences stays absent from
     * memory and fillCache reads it from the device.
     */
    private void loadCachedKeys() {
        for (String key : confKeys) {
            String value = getDecryptedPref(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            putCache(key, value);
        }

    }

    /**
     * The JVM initializes DeviceIdCacheHolder on first access, so the single instance is created
     * lazily and thread-safely without explicit locking.
     */
    public static final DeviceIdCacheManager getInstance() {
        return DeviceIdCacheHolder.get();
    }

    public static final class DeviceIdCacheHolder {
        public static final DeviceIdCacheManager INSTANCE = new DeviceIdCacheManager();

        public static DeviceIdCacheManager get() {
            return INSTANCE;
        }
    }

    //获取缓存的内容，缓存为空时读取设备信息并保存
    public synchronized String getAndSaveCache(String key) {
        checkInitialized();
        // A null key throws NullPointerException here, since Hashtable rejects null keys;
        // getCached and the cache helpers run under this same reentrant instance lock.
        String val = getCached(key);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        switch (key) {
            case CONF_KEY_IMEI:
                cacheImei(appContext);
                break;
            case CONF_KEY_WIFI_MAC:
                cacheWifiMac(appContext);
                break;
            case CONF_KEY_ANDROID_ID:
                cacheAndroidId(appContext);
                break;
            // Unknown keys have no device source, so their empty memory value is returned as is.
            default:
                return val;
        }
        // Re-reads memory rather than trusting the helper: if the device read or the verified save
        // failed, this is still "".
        return getCached(key);
    }

    public synchronized void init(Context context) {

        // A null context is logged and ignored, leaving the manager uninitialized so later lookups
        // throw.
        if (context == null) {
            SFLogN.error(TAG, "appContext is null!");
            return;
        }

        // Calls after a successful init are no-ops, so the first context passed is kept.
        if (initialized) {
            return;
        }
        appContext = context;
        // Loading saved values first lets fillCache skip device queries for identifiers already
        // persisted.
        loadCachedKeys();
        fillCache();
        initialized = true;
    }

}
