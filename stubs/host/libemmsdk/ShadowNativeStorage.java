/* Stand-in for libemmsdk's persistent store behind com.garsadex.sdk.storage.NativeStorage (the maker's native core,
 * which can't be had): a key-value store that keeps what is set. The core's other stand-ins fill the values that only
 * the core sets (login name, VPN address, app list, SSO XML...) through put(). */
package libemmsdk;

import com.garsadex.sdk.storage.NativeStorage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(NativeStorage.class)
public class ShadowNativeStorage {
    private static final Map<String, Object> store = new HashMap<>();

    public static void put(String key, Object value) {
        store.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        Object value = store.get(key);
        return value == null ? def : (T) value;
    }

    @Resetter
    public static void reset() {
        store.clear();
    }

    @Implementation protected static String nativeGetLoginName() { return get("LoginName", ""); }
    @Implementation protected static String nativeGetVPNAddress() { return get("VPNAddress", ""); }
    @Implementation protected static String nativeGetSelectedLine() { return get("SelectedLine", ""); }
    @Implementation protected static String nativeGetSelectedLineUrl() { return get("SelectedLineUrl", ""); }
    @Implementation protected static String nativeGetSelectedDomainUrl() { return get("SelectedDomainUrl", ""); }
    @Implementation protected static String nativeGetTwfid() { return get("Twfid", ""); }
    @Implementation protected static String nativeGetServerVersion() { return get("ServerVersion", ""); }
    @Implementation protected static String nativeGetExitButton() { return get("ExitButton", ""); }
    @Implementation protected static int nativeGetAuthStatus() { return get("AuthStatus", 0); }
    @Implementation protected static boolean nativeIsPubUser() { return get("PubUser", false); }
    @Implementation protected static boolean nativeIsAllowChangeWallpaper() { return get("AllowChangeWallpaper", false); }
    @Implementation protected static String nativeGetAppListXml() { return get("AppListXml", ""); }
    @Implementation protected static String nativeGetSSOInfoXml() { return get("SSOInfoXml", ""); }
    @Implementation protected static String nativeGetMessageDigest() { return get("MessageDigest", ""); }
    @Implementation protected static String nativeGetAuthCipher() { return get("AuthCipher", ""); }
    @Implementation protected static void nativeSetGestureUnLockErrTimes(String user, int times) { put("GestureUnLockErrTimes:" + user, times); }
    @Implementation protected static int nativeGetGestureUnLockErrTimes(String user) { return get("GestureUnLockErrTimes:" + user, 0); }
    @Implementation protected static void nativeSetGesturePasscode(String user, String pass) { put("GesturePasscode:" + user, pass); }
    @Implementation protected static String nativeGetGesturePasscode(String user) { return get("GesturePasscode:" + user, ""); }
    @Implementation protected static boolean nativeIsTicketEnable() { return get("TicketEnable", false); }
    @Implementation protected static String nativeGetTicketType() { return get("TicketType", ""); }
    @Implementation protected static String nativeGetTicketCode() { return get("TicketCode", ""); }
    @Implementation protected static String nativeIsCanCreateShortcut() { return get("CanCreateShortcut", ""); }
    @Implementation protected static long nativeGetLockIntervalTime() { return get("LockIntervalTime", 0L); }
    @Implementation protected static long nativeGetFrozenTime(String user) { return get("FrozenTime:" + user, 0L); }
    @Implementation protected static void nativeSetFrozenTime(String user, long time) { put("FrozenTime:" + user, time); }
    @Implementation protected static void nativeSetSysBootTime(long time) { put("SysBootTime", time); }
    @Implementation protected static long nativeGetSysBootTime() { return get("SysBootTime", 0L); }
    @Implementation protected static String nativeGetGMVersion() { return get("GMVersion", ""); }
    @Implementation protected static long nativeGetHiddenTime() { return get("HiddenTime", 0L); }
    @Implementation protected static void nativeSetHiddenTime(long time) { put("HiddenTime", time); }
    @Implementation protected static int nativeGetLogMode() { return get("LogMode", 0); }
    @Implementation protected static int nativeGetLogLevel() { return get("LogLevel", 0); }
    @Implementation protected static void nativeSetLogLevel(int level) { put("LogLevel", level); }
    @Implementation protected static void nativeSetLogMode(int mode) { put("LogMode", mode); }
    @Implementation protected static boolean nativeGetNativeAuthEnable() { return get("NativeAuthEnable", false); }
    @Implementation protected static void nativeSetNativeAuthEnable(boolean enable) { put("NativeAuthEnable", enable); }
    @Implementation protected static String nativeGetUserNativeAuthConfig(String user) { return get("UserNativeAuthConfig:" + user, ""); }
    @Implementation protected static void nativeSetUserNativeAuthConfig(String user, String config) { put("UserNativeAuthConfig:" + user, config); }
    @Implementation protected static boolean nativeIsAntiMITMEnable() { return get("AntiMITMEnable", false); }
    @Implementation protected static String nativeGetData(String key) { return get("Data:" + key, ""); }
    @Implementation protected static void nativeSetData(String key, String value) { put("Data:" + key, value); }
}
