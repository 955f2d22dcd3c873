/*
 * Collects device, app and storage details, mostly from the context returned by
 * GarsadexCore.getContext(); methods that check it throw RuntimeException when it is null. Device
 * identity comes from DeviceIdCacheManager: getHardId tries the IMEI, then the Wi-Fi MAC, then
 * getMobileId, which passes the Android ID through EncryDeviceManager.nEncryptoMobileId and hashes
 * the result with MD5. Three results are memoized in fields of the single shared instance: the
 * mobile id, the local data directory and the shared storage path from manifest meta-data. Two
 * helpers turn MD5 digest bytes into lowercase two-digit hex. Two methods are declared native,
 * with no Java body.
 */
package com.garsadex.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.hardware.MacAddressUtils;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StoreInfoManager {

    /**
     * Holds the manifest host_data value once getMetaData or getShareStoragePackagePath reads it;
     * null means not yet read or not available.
     */
    public String sharedStoragePath;

    public StoreInfoManager() {
    }

    /**
     * Each byte is masked to 0..255 and printed in hex, left-padded to two digits: -1 becomes "ff"
     * and 10 becomes "0a", so a 16-byte MD5 digest yields 32 lowercase characters.
     */
    private String byte2hex(byte[] b) {
        StringBuffer buffer = new StringBuffer(b.length);
        String temp;
        for (int i = 0; i < b.length; i++) {
            temp = Integer.toHexString(b[i] & 0x000000FF);
            if (temp.length() == 1) {
                buffer.append("0");
                buffer.append(temp);
            } else {
                buffer.append(temp);
            }
        }
        return String.valueOf(buffer);
    }

    /**
     * Same hex encoding as byte2hex, but static; if MD5 is unavailable the empty builder yields
     * "".
     */
    public static String encryptionMD5(byte[] bt) {

        StringBuilder sb = new StringBuilder();

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bt);
            byte[] md = digest.digest();
            for (int i = 0; i < md.length; i++) {

                if (Integer.toHexString(0xFF & md[i]).length() == 1) {
                    sb.append("0");
                    sb.append(Integer.toHexString(0xFF & md[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & md[i]));
                }
            }


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

    /**
     * The JVM initializes the holder class on first use, so the single instance is created lazily
     * and thread-safely.
     */
    public static final StoreInfoManager getInstance() {
        return StoreInfoHolder.get();
    }

    public static final class StoreInfoHolder {
        public static final StoreInfoManager INSTANCE = new StoreInfoManager();

        public static StoreInfoManager get() {
            return INSTANCE;
        }
    }

    /**
     * Memoized result of getMobileId; null until the first successful computation.
     */
    public String mobileIdCache;

    /**
     * Memoized result of getLocalDataStorageDir, including its fallback path.
     */
    public String localDataDir;


    /**
     * 计算字符串的MD5值
     */
    private String getMD5Value(String value) {
        // Returns null only when the MD5 algorithm is missing; an empty value is logged but not
        // rejected, and getBytes uses the platform default charset.
        String result = null;
        try {
            if (TextUtils.isEmpty(value))
                SFLogN.info("StoreInfoManager", "getMD5Value value:" + value);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(value.getBytes());
            result = byte2hex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            SFLogN.info("StoreInfoManager", "getMD5Value failed.", e);
        }
        return result;
    }

    /**
     * 获取WIFI mac地址
     */
    private String getMacAddress() {

        Context appContext = GarsadexCore.getContext();

        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        String mac = MacAddressUtils.getMacAddress(appContext);

        // An empty result is replaced by a fixed placeholder so callers receive a non-empty
        // string.
        if (TextUtils.isEmpty(mac)) {
            mac = "00-00-00-00-00-00";
        }

        return mac;

    }

    public String getAppName() {
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error2("StoreInfoManager", "getAppName failed!", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        // labelRes 0 means the label has no string resource, so the literal nonLocalizedLabel is
        // used; otherwise the resource is resolved for the current locale.
        int labelRes = appContext.getApplicationInfo().labelRes;
        return labelRes == 0 ? appContext.getApplicationInfo().nonLocalizedLabel.toString() : appContext.getString(labelRes);
    }

    public String getCertMD5() {
        Context appContext = GarsadexCore.getContext();

        PackageInfo pi = null;
        try {
            // GET_SIGNATURES fills PackageInfo.signatures; only the first signature's bytes are
            // hashed, giving a 32-character hex MD5, or "" when the package lookup fails.
            pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return encryptionMD5(pi.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDeviceName() {

        String name = null;
        BluetoothAdapter adapter = null;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; an exception here is
            // logged and also leaves adapter null.
            adapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            SFLogN.error("StoreInfoManager", "can not get BluetoothAdapter");
        }

        if (adapter != null) {
            name = adapter.getName();
        }
        // Fallback order is Bluetooth adapter name, then Build.MODEL, then "unknown", so the
        // result is never null or empty.
        if (name == null || name.length() == 0) {
            name = android.os.Build.MODEL;
        }
        if (name == null || name.length() == 0) {
            name = "unknown";
        }
        return name;

    }

    public String getDeviceType() {
        // Unlike getDeviceName, this returns Build.MODEL with no Bluetooth lookup or fallback.
        return android.os.Build.MODEL;
    }

    /**
     * 获取SD路径 返回格式:xxxx/XXXX
     */
    public String getExternStorePath() {
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // getExternalFilesDir(null) gives the app-specific directory on external storage, or null
        // when that storage is unavailable.
        File extStoreFile = appContext.getExternalFilesDir(null);
        return extStoreFile.getAbsolutePath();

    }

    /**
     * 获取硬件ID：获取imei，失败时依次尝试WIFI mac和mobileid ；返回格式: xxxx
     */
    public String getHardId() {
        SFLogN.info("StoreInfoManager", "getHardId");
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        // Needs both the core context and DeviceIdCacheManager.init; getAndSaveCache throws
        // RuntimeException if the latter has not run.
        String deviceId = DeviceIdCacheManager.getInstance().getAndSaveCache(
                DeviceIdCacheManager.CONF_KEY_IMEI);
        if (TextUtils.isEmpty(deviceId)) {
            // Example: with READ_PHONE_STATE denied the IMEI lookup yields "", so the Wi-Fi MAC is
            // tried; if that is empty too, the hashed value from getMobileId is the last resort.
            deviceId = DeviceIdCacheManager.getInstance().getAndSaveCache(DeviceIdCacheManager.CONF_KEY_WIFI_MAC);
            SFLogN.info("StoreInfoManager", "get HardwareId by IMEI failed , get HardwareId by getMacAddress:" + deviceId);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMobileId();
            }
        }
        return deviceId;
    }

    public String getLocalDataStorageDir() {
        // Once set, the cached path is returned without touching the file system again.
        if (!TextUtils.isEmpty(localDataDir)) {
            SFLogN.info("StoreInfoManager", "getLocalDataStorageDir cache path : " + localDataDir);
            return localDataDir;
        }
        Context context = GarsadexCore.getContext();
        if (context == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        // The subdirectory sits under the app's internal files directory.
        File localDir = new File(context.getFilesDir(), "private_local_dir__");
        // An existing entry of that name is accepted as is and cached.
        if (localDir.exists()) {
            SFLogN.info("StoreInfoManager", "getLocalDataStorageDir success , file already exist ");
            localDataDir = localDir.getAbsolutePath();
            return localDataDir;
        }

        if (localDir.mkdir()) {
            SFLogN.info("StoreInfoManager", "getLocalDataStorageDir create local dir success " + localDir.getAbsoluteFile());
            localDataDir = localDir.getAbsolutePath();
            return localDataDir;
        } else {
            SFLogN.error("StoreInfoManager", "getLocalDataStorageDir mkdir local dir failed,filePath: " + context.getFilesDir().getAbsolutePath());
        }
        //创建失败时，将文件目录设置为本地存储路径
        localDataDir = context.getFilesDir().getAbsolutePath();
        // The fallback is cached too, so later calls keep using the files directory and never
        // retry mkdir.
        return localDataDir;
    }


    public String getLogBasePath() {
        return SFLogN.getLogBasePath();
    }

    /**
     * 获取元素据中的共享路径  返回格式:XXXX/XXXX
     */
    public String getMetaData(Context context, String metaKey) {
        // Returns null for invalid arguments, a missing meta-data bundle or any exception during
        // the lookup.
        if (context == null || TextUtils.isEmpty(metaKey)) {
            SFLogN.warn("StoreInfoManager", "getMetaData arg invalid");
            return null;
        }
        String hostPackageName = null;
        String packageName = null;
        try {
            packageName = context.getPackageName();
            PackageManager pkgManager = context.getPackageManager();
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // The host_data entry is read; if the bundle lacks it, the default "" is returned,
                // and either way the result is also stored in sharedStoragePath.
                hostPackageName = appInfo.metaData.getString("host_data", "");
                sharedStoragePath = hostPackageName;
                return hostPackageName;
            } else {
                SFLogN.error("StoreInfoManager", "If it is a sub-application, the shared path should be set in " +
                        "<meta-data key = \"host_data\" value=\"packageName(main application packageName)\">");
                return null;
            }
        } catch (Exception e) {
            SFLogN.error("StoreInfoManager", "If it is a sub-application, the shared path should be set in " +
                    "<meta-data key = \"host_data\" value=\"packageName(main application packageName)\">");
            return null;
        }
    }

    /**
     * 获取SDK份证ID：由android id加密后取MD5而成
     */
    public String getMobileId() {
        SFLogN.info("StoreInfoManager", "getMobileId");
        String mobileId = "";
        // Only a null cache triggers computation, so a successful result is computed once per
        // instance; a null from getMD5Value leaves the cache null and the next call tries again.
        if (mobileIdCache == null) {
            // Throws if DeviceIdCacheManager is uninitialized; an unavailable Android ID arrives
            // as "" and is still passed on.
            String deviceId = DeviceIdCacheManager.getInstance().getAndSaveCache(DeviceIdCacheManager.CONF_KEY_ANDROID_ID);
            String idCache = EncryDeviceManager.nEncryptoMobileId(deviceId);
            mobileId = getMD5Value(idCache);
            mobileIdCache = mobileId;
        } else {
            mobileId = mobileIdCache;
        }
        return mobileId;
    }

    /**
     * 获取APP的packagename ；返回格式: XXXX
     */
    public String getPackageName() {
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        return appContext.getPackageName();

    }

    /**
     * 获取元数据中配置的共享路径；格式:XXXXX/XXXX
     */
    public String getShareStoragePackagePath() {
        // A stored "" counts as a result and is returned, while null (meta-data missing or lookup
        // failed) makes the next call query the package manager again.
        if (sharedStoragePath != null) {
            return sharedStoragePath;
        }
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }

        // The assignment stores the same value getMetaData has just written to this field.
        return (sharedStoragePath = getMetaData(appContext, "host_data"));
    }

    /**
     * 获取APP的存储路径；格式:XXXX
     */
    public String getStorePath() {
        Context appContext = GarsadexCore.getContext();
        if (appContext == null) {
            String errorMsg = "you have to call GarsadexCore init func";
            SFLogN.error("StoreInfoManager", errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // Unlike getLocalDataStorageDir, this returns the files directory itself with no
        // subdirectory.
        return appContext.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取安卓版本号(API等级)；格式:XXXX
     */
    public int getSystemBuildVersion() {
        int ver = android.os.Build.VERSION.SDK_INT;
        // Reports the integer API level, while getSystemVersion returns the release string.
        SFLogN.info("StoreInfoManager", "getSystemBuildVersion : [%d]", ver);
        return ver;
    }

    /**
     * 获取系统语言 ；格式:XXXX
     */
    public String getSystemLanguage() {
        // Returns only the language code of the default locale, such as "en" for English in the
        // United States, with no country part.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取ANDROID系统版本号；格式:XXXX
     */
    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取平板标识
     */
    public boolean isTablet() {
        Context context = GarsadexCore.getContext();
        // The mask keeps only the size bits, ordered small < normal < large < xlarge; a phone with
        // SIZE_NORMAL (2) compared against SIZE_LARGE (3) gives false, while large and xlarge
        // screens give true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取配置路径
     */
    public native String[] getGarsadexConfigPaths();

    /**
     * 获取共享的mobileId ；格式:XXXX
     */
    public native String getSharedMobileId();


}
