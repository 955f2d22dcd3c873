/*
 * Static helpers: locale and screen-size checks, reduction of a URL to scheme, host and port,
 * hex-encoded AES encryption with one shared key, MD5 hashing, package lookup, tolerant int
 * parsing, and two version comparators. Several methods catch their own failures and return an
 * empty string, null or a default. compareFirmwareVersion instead throws NumberFormatException to
 * its caller.
 */
package com.garsadex.vpn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.https.HttpRequest;
import com.garsadex.sdk.utils.ObfuscateHelper;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.crypto.AesCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class VpnUtils {

    public static final String LOG_TAG = "a";
    /**
     * Key passed to AesCipher by both encrypt and decrypt, derived once from the byte array when
     * the class initializes, so text from encrypt can be read back by decrypt.
     */
    public static final String ENCRYPT_KEY = ObfuscateHelper.OBFUSCATION_JAVASTRING(true,
            new byte[]{-33, -81, -30, -4, -44, -48, -83, -94, -31, -117, -78, -113, -12, -80, -114, -121, -81, -16,
            -31, -106, -26, -80, -31, -63, -41, -48, -1, -59, -113, -122, -89, -113, -20, -8, -104, -43, -66, -118,
            0});

    public static String cachedVersion = null;
    public static String cachedToken = null;
    public static boolean initialized = false;
    public static boolean enabled = false;


    /**
     * True only for language zh with country CN, the values Locale.CHINA holds; zh_TW returns
     * false, and so does zh with no country.
     */
    public static boolean isChineseLocale() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        return language.equals(Locale.CHINA.getLanguage()) && country.equals(Locale.CHINA.getCountry());
    }

    /**
     * @return true if screen is large size
     */
    public static boolean hasLargeScreen() {
        // The mask keeps only the size bits, and XLARGE ranks above LARGE, so both count as large.
        return (GarsadexCore.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getUrlWithoutPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        url = url.trim().toLowerCase(Locale.ENGLISH);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            String host = u.getHost();
            int port = u.getPort();
            return protocol + "://" + host + ":" + (port < 0 ? 443: port);
        } catch (MalformedURLException e) {
            SFLogN.error(LOG_TAG, "getUrlWithoutPath failed, url=" + url, e);
            return url;
        }
    }

    /**
     * Expects hex text produced by encrypt. The result is decoded with the platform default
     * charset, and any failure, including bad hex, is logged and yields an empty string.
     */
    public static String decrypt(String s) {
        try {
            AesCipher cipher = new AesCipher(ENCRYPT_KEY);
            byte[] bytes = AesCipher.fromHex(s);
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            cipher.decrypt(bi, bo);
            return bo.toString();
        } catch (Exception e) {
            SFLogN.error(LOG_TAG,"decrypt fail", e);
            return "";
        }
    }

    /**
     * Encodes the input with the platform default charset, encrypts it and returns hex. Any
     * failure, including a null argument, is logged and yields an empty string.
     */
    public static String encrypt(String s) {
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(s.getBytes());
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            AesCipher ae = new AesCipher(ENCRYPT_KEY);
            ae.encrypt(bi, bo);
            return AesCipher.toHex(bo.toByteArray());
        } catch (Exception e) {
            SFLogN.error(LOG_TAG,"encrypt fail", e);
            return "";
        }
    }

    /**
     * compare two inject version
     *
     * @return < 0 left < right <br>
     *  > 0 left > right <br>
     *  == 0 two version is the same
     */
    public static int compareInjectVersion(String lVer, String rVer) {
        SFLogN.info(LOG_TAG, "compareInjectVersion lver:" + lVer + " rVer:" + rVer);

        // Equal strings, including two nulls, return 0 before any parsing; otherwise an empty or
        // null side counts as the lower version.
        if (TextUtils.equals(lVer, rVer)) {
            SFLogN.info(LOG_TAG, "compareInjectVersion two version empty lver:" + lVer);
            return 0;
        }
        if (TextUtils.isEmpty(lVer)) {
            return -1;
        }
        if (TextUtils.isEmpty(rVer)) {
            return 1;
        }

        String[] ls = lVer.split("\\.");
        String[] rs = rVer.split("\\.");

        int l = rs.length > ls.length ? ls.length : rs.length;

        // Segments are compared as numbers up to the shorter length. A segment that is not a
        // number is logged and counted as 0, so 1.a equals 1.0.
        for (int i = 0; i < l; i++) {
            int lint = 0;
            int rint = 0;
            try {
                lint = Integer.parseInt(ls[i]);
            } catch (Exception e) {
                SFLogN.error2(LOG_TAG, "compareInjectVersion has exception", "parseInt failed:" + ls[i] + " msg:" + e.getMessage());
            }
            try {
                rint = Integer.parseInt(rs[i]);
            } catch (Exception e) {
                SFLogN.error2(LOG_TAG, "compareInjectVersion has exception", "parseInt failed:" + rs[i] + " msg:" + e.getMessage());
            }

            if (lint != rint) {
                // Returns the raw difference rather than -1 or 1; for example, 1.10 against 1.2
                // gives 10 - 2 = 8.
                return lint - rint;
            }
        }
        // When the shared prefix is equal the longer version is greater, so 1.2 against 1.2.0
        // gives -1.
        return ls.length - rs.length;
    }

    /**
     * 获取安装包信息
     *
     * @param context
     *            上下文
     * @return 安装包信息 null表示没有指定包名的应用
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flag) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            return pm.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 解析int，为空或解析失败时返回默认值
     */
    public static int parseIntOrDefault(String numVal, int defaultVal) {
        // Integer.parseInt does not trim, so input such as " 5" or 12a returns the default.
        if (TextUtils.isEmpty(numVal)) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(numVal);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    public static String md5Hex(byte[] data) {
        try {
            // Returns the hex of the 16-byte MD5 digest through HttpRequest.toHexString; null
            // comes back when the MD5 algorithm is unavailable.
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            return HttpRequest.toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            SFLogN.error(LOG_TAG,"WTF, no md5 algorithm", e);
            return null;
        }
    }

    /**
     *  compare two version
     * @return  v1 < v2: return -1 <br> v1 == v2: return 0  <br> v1 > v2: return 1 <br>
     * @throws NumberFormatException
     *  if version is empty, throw NumberFormatException("version is empty") <br>
     *  if version content not Integer, throw exception <br>
     */
    public static int compareFirmwareVersion(String version1, String version2) {

        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            throw new NumberFormatException("version is empty");
        }
        // Identical strings return 0 here before any parsing, so two equal non-numeric versions do
        // not throw.
        if (TextUtils.equals(version1, version2)) {
            return 0;
        }

        int l, r;
        // Removes the first M and turns the first R into a dot, so M6R2.1 becomes 6.2.1; any later
        // M or R stays in place and makes parseInt throw.
        String version1_temp = version1.replaceFirst("M", "");
        String version2_temp = version2.replaceFirst("M", "");

        version1_temp = version1_temp.replaceFirst("R", ".");
        version2_temp = version2_temp.replaceFirst("R", ".");

        String[] ls = version1_temp.split("\\.");
        String[] rs = version2_temp.split("\\.");

        int count = rs.length > ls.length ? ls.length : rs.length;

        for (int i = 0; i < count; i++) {
            // Unlike compareInjectVersion, a segment that is not an integer throws
            // NumberFormatException to the caller.
            l = Integer.parseInt(ls[i]);
            r = Integer.parseInt(rs[i]);

            if (l == r) {
                continue;
            }
            if (l < r) {
                return -1;
            } else {
                return 1;
            }
        }

        // When the shared prefix is equal the longer version is greater, so 6.2 against 6.2.0
        // gives -1.
        if (ls.length < rs.length) {
            return -1;
        } else if ((ls.length == rs.length)) {
            return 0;
        } else {
            return 1;
        }
    }
}
