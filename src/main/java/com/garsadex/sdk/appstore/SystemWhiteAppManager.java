/*
 * Builds, once when the class loads, the package white list and the map of forbidden pages for the
 * device: the base Android entries always apply, and the entries of at most one manufacturer,
 * picked by a case-insensitive match on Build.MANUFACTURER, are added. Only the vivo branch adds
 * forbidden pages. The getters hand out the static collections themselves, so a change made by one
 * caller is seen by every other.
 */
package com.garsadex.sdk.appstore;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemWhiteAppManager {
    public static final String TAG = "SystemWhiteAppManager";
    /**
     * Holds the base seven Android packages followed by the chosen manufacturer's packages; addAll
     * copies the entries, so the fixed-size lists from Arrays.asList are never modified.
     */
    public static ArrayList<String> systemWhiteApplist = new ArrayList<>(0);
    /**
     * Maps a package name to the full page names forbidden within it, as built by addForbidPages.
     */
    public static HashMap<String,Set<String>> forbidPermissionPages = new HashMap<>();

    /**
     * Both clear calls run on freshly created collections, so the result depends only on the
     * constant lists and Build.MANUFACTURER.
     */
    static
    {
        systemWhiteApplist.clear();
        systemWhiteApplist.addAll(ANDROID.ANDROID_SYSTEM_APPLIST);
        forbidPermissionPages.clear();
        addForbidPages(forbidPermissionPages, ANDROID.ANDROID_PERMISSION_PAGES);
        // Manufacturers are compared ignoring case and only the first match applies; any other
        // manufacturer keeps just the Android entries.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(HUAWEI.HUAWEI_SYSTEM_APPLIST);
        } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(OPPO.OPPO_SYSTEM_APPLIST);
        } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(VIVO.VIVO_SYSTEM_APPLIST);
            addForbidPages(forbidPermissionPages, VIVO.VIVO_ANDROID_PERMISSION_PAGES);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(XIAOMI.XIAOMI_SYSTEM_APPLIST);
        } else if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            systemWhiteApplist.addAll(MEIZU.MEIZU_SYSTEM_APPLIST);
        }else if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)){
            systemWhiteApplist.addAll(SAMSUNG.SAMSUNG_SYSTEM_APPLIST);
        }


    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<String> getSystemWhiteApplist() {
        return systemWhiteApplist;
    }

    public static Map<String, Set<String>> getSystemForbidPages() {
        return forbidPermissionPages;
    }

    // Entries are "package/page"; a page starting with "." is relative to the package, "*" means the whole package.
    public static void addForbidPages(HashMap<String, Set<String>> forbidPages, List<String> forbidPagesList) {
        // Empty entries are skipped without a log.
        for (String item : forbidPagesList) {
            if (TextUtils.isEmpty(item))
                continue;
            String[] str = item.split("/");
            // Entries without exactly one slash are logged and skipped: "a/b/c" splits into three
            // parts, and "a/" into one, because split drops trailing empty strings.
            if (str.length != 2) {
                SFLogN.error(TAG, "getJSONObject failed, jsonPlist:%s", item);
                continue;
            }
            String pkg = str[0];
            String realPage = str[1];
            // For example com.android.settings/.Settings$UsageAccessSettingsActivity becomes
            // com.android.settings.Settings$UsageAccessSettingsActivity under key
            // com.android.settings, while the vivo entry with a full class name is kept as written
            // and joins the same key's set.
            if (realPage.startsWith(".")) {
                realPage = pkg + realPage;
            } else if (TextUtils.equals(realPage, "*")) {
                realPage = pkg;
            }
            // Pages for one package accumulate in one set, and the set drops duplicates, so adding
            // the same entry twice leaves one page.
            Set<String>  set = forbidPages.get(pkg);
            if (null != set) {
                set.add(realPage);
            } else {
                set = new HashSet<>();
                set.add(realPage);
                forbidPages.put(pkg, set);
            }
        }
    }

    public static class ANDROID {
        public static final String SETTINGS_PAGES_USAGE = "com.android.settings/.Settings$UsageAccessSettingsActivity";
        public static final String PACKAGE_SYSTEM_PERMISSION_CONTROLLER = "com.android.permissioncontroller";
        public static final String PACKAGE_SYSTEM_INSTALLER = "com.android.packageinstaller";
        public static final String PACKAGE_SYSTEM_SYSTEMUI = "com.android.systemui";
        public static final String PACKAGE_SYSTEM_DIALOG_VPNDIALOGS = "com.android.vpndialogs";
        public static final String PACKAGE_SYSTEM_ANDROID_PHONE = "com.android.phone";
        public static final String PACKAGE_SYSTEM_SETTINGS = "com.android.settings";
        public static final String PACKAGE_SYSTEM_ANDROID = "android";
        /**
         * The list repeats the constants above as literal strings instead of referring to them, so
         * changing a constant alone does not change which packages are white-listed.
         */
        public static final List<String> ANDROID_SYSTEM_APPLIST = Arrays.asList(new String[] {"com.android.settings", "com.android.packageinstaller", "com.android.systemui", "com.android.vpndialogs", "com.android.phone", "android", "com.android.permissioncontroller"});
        /**
         * Holds the one base forbidden page, in the relative form that addForbidPages expands.
         */
        public static final List<String> ANDROID_PERMISSION_PAGES = Arrays.asList(new String[] { "com.android.settings/.Settings$UsageAccessSettingsActivity"});
    }

    /**
     * Each manufacturer class pairs named package constants with a list of the same strings; the
     * static block adds the list of at most one of them.
     */
    public static class HUAWEI {
        public static final String HUAWEI_SYSTEM_UPDATE = "com.huawei.android.hwouc";
        public static final String HUAWEI_SYSTEM_MANAGER = "com.huawei.systemmanager";
        public static final String HUAWEI_HWID = "com.huawei.hwid";
        public static final List<String> HUAWEI_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.huawei.systemmanager", "com.huawei.android.hwouc", "com.huawei.hwid"});
    }

    public static class VIVO {
        public static final String VIVO_SETTINGS_PAGES_USAGE = "com.android.settings/com.vivo.settings.VivoSubSettingsForImmersiveBar";
        public static final String VIVO_SYSTEM_MANAGER = "com.vivo.permissionmanager";
        public static final String VIVO_SYSTEM_MULTI_TASK = "com.vivo.upslide";
        public static final String VIVO_SYSTEM_WIFI_SETTINGS = "com.android.wifisettings";
        public static final String VIVO_SYSTEM_ACCOUNT = "com.bbk.account";
        public static final List<String> VIVO_SYSTEM_APPLIST = Arrays.asList(new String[]{"com.vivo.permissionmanager", "com.vivo.upslide", "com.android.wifisettings", "com.bbk.account"});
        /**
         * The only manufacturer forbidden-page list, merged into the com.android.settings entry by
         * the static block.
         */
        public static final List<String> VIVO_ANDROID_PERMISSION_PAGES = Arrays.asList(new String[] {"com.android.settings/com.vivo.settings.VivoSubSettingsForImmersiveBar"});
    }

    public static class XIAOMI {
        public static final String XIAOMI_SYSTEM_GOOGLE_ANDROID_INSTALLER = "com.google.android.packageinstaller";
        public static final String XIAOMI_SYSTEM_SECURITY_MIUI = "com.lbe.security.miui";
        public static final String XIAOMI_SYSTEM_INSTALLER = "com.miui.packageinstaller";
        public static final String XIAOMI_SYSTEM_MANAGER = "com.miui.securitycenter";
        public static final List<String> XIAOMI_SYSTEM_APPLIST = Arrays.asList(new String[] {"com.miui.securitycenter", "com.miui.packageinstaller", "com.lbe.security.miui", "com.google.android.packageinstaller" });
    }

    public static class OPPO {
        public static final String OPPO_SYSTEM_WIRELESS_SETTINGS = "com.coloros.wirelesssettings";
        public static final String OPPO_SYSTEM_SIM_SETTINGS = "com.coloros.simsettings";
        public static final String OPPO_SYSTEM_OTA_UPDATE = "com.oppo.ota";
        public static final String OPPO_SYSTEM_RECENTS = "com.coloros.recents";
        public static final String OPPO_SYSTEM_MANAGER = "com.coloros.phonemanager";
        public static final String OPPO_SYSTEM_NOTIFICATIONER = "com.coloros.notificationmanager";
        public static final String OPPO_SYSTEM_SAFECENTER = "com.coloros.safecenter";
        public static final String OPPO_SYSTEM_PERMISSIONER = "com.coloros.securitypermission";
        public static final List<String> OPPO_SYSTEM_APPLIST = Arrays.asList(new String[] {"com.coloros.phonemanager", "com.coloros.safecenter", "com.coloros.securitypermission", "com.coloros.notificationmanager", "com.coloros.wirelesssettings", "com.coloros.simsettings", "com.oppo.ota", "com.coloros.recents" });
    }

    public static class MEIZU {
        public static final String MEIZU_SYSTEM_CONNECT_SETTINGS = "com.meizu.connectivitysettings";
        public static final String MEIZU_SYSTEM_MANAGER = "com.meizu.safe";
        public static final List<String> MEIZU_SYSTEM_APPLIST = Arrays.asList(new String[] {"com.meizu.safe", "com.meizu.connectivitysettings" });
    }

    public static class SAMSUNG {
        public static final String SAMSUNG_SYSTEM_PERMISSION_CONTROLLER = "com.samsung.android.permissioncontroller";
        public static final String SAMSUNG_SYSTEM_INSTALLER = "com.samsung.android.packageinstaller";
        public static final List<String> SAMSUNG_SYSTEM_APPLIST = Arrays.asList(new String[] {"com.samsung.android.packageinstaller", "com.samsung.android.permissioncontroller" });
    }

}
