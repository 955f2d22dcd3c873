/*
 * Builds what each certificate engine type needs and classifies the types. getEngineInitInfo picks
 * one of three init-string builders, using the device's external storage path, the app package
 * name or the Android ID. isGMCert marks SM2 engines as GM types, and getCipher builds on it to
 * return a cipher suite name only for those.
 */
package com.garsadex.sdk.https;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

public class CertEngineUtil {
    public static final String TAG = "CertEngineUtil";
    public static final String COMMA = ",";
    public static final String CCORE_PATH_PREFIX = "Android/data/";
    public static final String JIANBAO_PATH_SUFFIX =
            "/Android/data/cn.com.jit.jianbao/files/";
    public static final String GM_CIPHER = "ECC-SM2-SM4-SM3";

    /**
     * Returns an empty string instead of null when the secure settings hold no Android ID, so
     * getSKFInitInfo never appends the text "null".
     */
    public static final String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return androidId;
    }

    public static boolean isCertTypeUnKnown(CertEngineType engineType) {
        return CertEngineType.ENGINE_SKF_UNCERTAIN == engineType;
    }

    /**
     * 当前可用引擎，目前固定为SKF-CCORE
     */
    public static CertEngineType getCurrentEngineType() {
        return CertEngineType.ENGINE_SKF_CCORE_SM2;
    }

    /**
     * engineType must not be null, because a switch on a null enum throws NullPointerException.
     * The uncertain SKF type shares the SKF string, and any constant not listed here gets an empty
     * string.
     */
    public static String getEngineInitInfo(CertEngineType engineType) {
        String initInfo;
        switch (engineType) {
            case ENGINE_SKF_SM2:
            case ENGINE_SKF_RSA:
            case ENGINE_SKF_UNCERTAIN:
                initInfo = getSKFInitInfo();
                break;
            case ENGINE_SW_SM2:
            case ENGINE_SW_RSA:
                initInfo = getSanWeiInitInfo();
                break;
            case ENGINE_SKF_CCORE_SM2:
                initInfo = getCCoreInitInfo();
                break;
            default:
                initInfo = "";
        }

        return initInfo;
    }

    /**
     * Only the three SM2 engines count as GM; RSA, the uncertain SKF type and every other constant
     * fall through to false.
     */
    public static boolean isGMCert(CertEngineType engineType) {
        switch (engineType) {
            case ENGINE_SKF_SM2:
            case ENGINE_SW_SM2:
            case ENGINE_SKF_CCORE_SM2:
                return true;
            case ENGINE_SKF_RSA:
            default:
                return false;
        }
    }

    /**
     * Logs a warning and returns an empty string for non-GM types, so callers get a cipher name
     * only for SM2 engines.
     */
    public static String getCipher(CertEngineType engineType) {
        if (!isGMCert(engineType)) {
            SFLogN.warn2(TAG, "cipher unknown", "not GM cert, no need get cipher");
            return "";
        }

        return GM_CIPHER;
    }

    public static String getSKFInitInfo() {
        StringBuilder builder = new StringBuilder();

        // Joins the absolute external storage path, the fixed suffix, a comma and the Android ID,
        // as in <storage>/Android/data/.../files/,<id>; with no Android ID the result ends in a
        // bare comma.
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(JIANBAO_PATH_SUFFIX)
                .append(COMMA)
                .append(getAndroidId(GarsadexCore.getContext()));
        return builder.toString();
    }

    public static String getSanWeiInitInfo() {
        return GarsadexCore.getContext().getPackageName();
    }

    public static String getCCoreInitInfo() {
        StringBuilder builder = new StringBuilder();

        // Gives a relative path with no leading slash: for a package com.example.app the result is
        // Android/data/com.example.app.
        builder.append(CCORE_PATH_PREFIX).append(GarsadexCore.getContext().getPackageName());
        return builder.toString();
    }
}
