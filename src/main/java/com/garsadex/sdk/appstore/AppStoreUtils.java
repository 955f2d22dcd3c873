/*
 * Static helpers for the app store, plus the instance method isAppStateDownLoading: they locate
 * downloads, count apps for the update badge, and read recommendation, lock, force-update and H5
 * flags from AppInfo bit fields or from the AppStore singleton's list. A partial download is found
 * by pairing getDownloadDir with makeTempFileName, and sendBadge keeps its last count in
 * DataStorageManager.
 */
package com.garsadex.sdk.appstore;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.appstore.bean.RecommendInfo;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.hash.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStoreUtils {
    public static final String TAG = "AppStoreUtils";

    /**
     * Returns false without a lookup when the intent has no component or the component has no
     * package name; otherwise AppListUtil decides from the package name alone.
     */
    public static boolean isNeedUpdate(Intent intent) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            SFLogN.warn2(TAG, "ShortCut do not need update or failed!",
                    "get ComponentName NULL by intent.getComponent()");
            return false;
        }
        String packageName = componentName.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            SFLogN.warn2(TAG, "ShortCut do not need update or failed!",
                    "get PackageName NUll or Empty by componentName.getPackageName()");
            return false;
        }

        SFLogN.info(TAG, "checking shortcut need update or not.PackageName : %s", packageName);

        return AppListUtil.isSafeAppNeedUpdate(packageName);
    }

    /**
     * Creates only the last directory level, under the external store path, when it is absent;
     * null comes back only when an exception is thrown, so callers must still handle it.
     */
    public static File getDownloadDir() {
        String sdcard = StoreInfoManager.getInstance().getExternStorePath();
        try {
            File downloadDir = new File(sdcard + "/garsadex-download/");
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
            return downloadDir;
        } catch (Exception e) {
            SFLogN.warn2(TAG, "getDownloadDir failed", "Make directory fail. ", e);
        }
        return null;
    }

    /**
     * A null appInfo maps to the shared name tmp.temp; otherwise the name comes only from appMark
     * joined with appId, which lets isAppStateDownLoading find the file by recomputing it.
     */
    public static String makeTempFileName(AppInfo appInfo) {
        if (appInfo == null) {
            return "tmp.temp";
        }
        String str = appInfo.appMark + appInfo.appId;
        return String.format("%s.temp", HashUtil.StringHasher.hash(str));
    }

    /**
     * downloadedSize needs at least one slot and is written, with the temp file's length in bytes,
     * only when true is returned.
     */
    public boolean isAppStateDownLoading(AppInfo appInfo, long[] downloadedSize) {
        if (appInfo == null) {
            return false;
        }

        File downloadDir = getDownloadDir();
        if (downloadDir == null) {
            return false;
        }
        File tempFile = new File(downloadDir, makeTempFileName(appInfo));
        if (!tempFile.exists()) {
            return false;
        }

        downloadedSize[0] = tempFile.length();
        return true;
    }

    public static void sendBadge() {
        SFLogN.info(TAG, "TicketAuth Success sendBadge!");

        AppList appList = AppStore.getInstance().getAppList();
        if (null == appList) {
            SFLogN.error2(TAG, "sendBadge failed!", "mAppList is null");
            return;
        }

        // Counts on a copy made by copyTo rather than on the shared list; null items are skipped,
        // but a non-null item must have a non-null appInfo.
        List<AppList.AppListItem> items = new ArrayList<AppList.AppListItem>();
        appList.copyTo(items);
        if (items.size() == 0) {
            SFLogN.error2(TAG, "sendBadge failed!", "AppList.AppListItem size is 0");
            return;
        }

        int i = 0;
        for (Iterator<AppList.AppListItem> iterator = items.iterator(); iterator.hasNext();) {
            AppList.AppListItem item = iterator.next();
            if ((null != item) && (item.appInfo.state == 2)) {
                SFLogN.info(TAG, item.appInfo.appName + "Update!");
                i++;
            }
        }
        SFLogN.info(TAG, "badgeNumber is:" + i);

        // Only a changed count is pushed and stored: with "3" stored and 3 counted nothing
        // happens, while 4 counted calls updateBadgeNumber(4) and stores "4".
        if (!String.valueOf(i).equals(DataStorageManager.getInstance().getGlobalValue("need_update_badge_number"))) {
            AppStore.getInstance().updateBadgeNumber(i);

            DataStorageManager.getInstance().setGlobalValue("need_update_badge_number", String.valueOf(i));
        }
    }

    /**
     * appType 1, which isH5App also tests for, reads bit 0x100 of appSettings; any other type
     * reads bit 0x8 of distributeSettings. For example appType 1 with appSettings 0x180 gives
     * 0x180 & 0x100 = 0x100, so true.
     */
    public static boolean isAppRecommendedEmm(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        if (appInfo.appType == 1) {
            return (appInfo.appSettings & 0x100) != 0;
        }

        return (appInfo.distributeSettings & 0x8) != 0;
    }

    /**
     * Same split as isAppRecommendedEmm with other bits: 0x200 of appSettings for appType 1, 0x10
     * of distributeSettings otherwise.
     */
    public static boolean isAppRecommendedPersonal(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        if (appInfo.appType == 1) {
            return (appInfo.appSettings & 0x200) != 0;
        }

        return (appInfo.distributeSettings & 0x10) != 0;
    }

    public static boolean isPersonalAreaRecommended(AppInfo ai) {
        RecommendInfo recInfo = AppStore.getInstance().getAppList().getRecommendInfoById(ai.appId);
        if (recInfo == null) {
            return false;
        }

        return recInfo.getRecommendPersonalDesk() == 1;
    }

    public static boolean isEmmRecommendApp(String appId) {
        RecommendInfo recInfo = AppStore.getInstance().getAppList().getRecommendInfoById(appId);
        if (recInfo == null) {
            return false;
        }

        return recInfo.getRecommendState() == 1;
    }

    public static boolean isAppNativeLockEnable(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        return (appInfo.distributeSettings & 0x20) != 0;
    }

    public static boolean isAppForceUpdate(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }

        return (appInfo.distributeSettings & 0x4) != 0;
    }

    /**
     * True only when the id is non-empty, the singleton list has an item for it and that item's
     * appInfo has appType 1.
     */
    public static boolean isH5App(String appId) {
        if (TextUtils.isEmpty(appId)) {
            SFLogN.error2(TAG, "isH5App done failed!", "id is null or empty");
            return false;
        }
        AppList.AppListItem item = AppStore.getInstance().getAppList().getItemByAppId(appId);
        if (item == null) {
            return false;
        }
        if ((item.appInfo != null) && (item.appInfo.appType == 1)) {
            return true;
        }
        return false;
    }
}
