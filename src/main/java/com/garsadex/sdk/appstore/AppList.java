/*
 * Keeps the app store's catalogue as a list of items that pair app info with live download info,
 * plus lookup maps by download URL, app id, sso id and package, and a per-launcher-user list of
 * recommendation records stored as JSON in SharedPreferences. Updates come from a background
 * UpdateTask that fetches the list XML, from parseAppList with XML the caller supplies, or from
 * updatePushAppList with a partial list. Each one merges into a new sorted list, then rebuilds the
 * indexes while holding the object lock, bumps the update token and posts a main-thread message
 * that notifies weakly held listeners. Readers bracket access with beginRead/endRead, and merges
 * copy the current list before changing it while a reader count is positive. The sso ids of
 * installed or upgradable apps are pushed to native code as a whitelist.
 */
package com.garsadex.sdk.appstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.json.JsonHelper;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.appstore.bean.RecommendInfo;
import com.garsadex.sdk.appstore.bean.RecommendInfoData;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.UserUtils;
import com.garsadex.vpn.util.VpnUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AppList {
    public static final String TAG = "AppList";
    /**
     * Count of open beginRead calls. beginRead hands out a view over the same list object, so
     * while this is positive the merges copy mList before sortAppList clears and refills it or
     * before entries are removed from it.
     */
    public final AtomicInteger mReaderCount = new AtomicInteger(0);
    /**
     * Same role as mReaderCount for mRecommendInfoList: updateRecommendAppList appends to a copy
     * instead of the live list while this is positive.
     */
    public final AtomicInteger mRecommendReaderCount = new AtomicInteger(0);
    /**
     * Used as a flag. It becomes positive after the first disk load in initRecommendData, and
     * together with mLauncherUser it decides whether the recommendation records are reloaded.
     */
    public final AtomicInteger mIsRecommendDataInit = new AtomicInteger(0);
    /**
     * Current sorted list. It is replaced as a whole by updateAppList and updatePushAppList, and
     * the item indexes and lookup maps are derived from it.
     */
    public List<AppListItem> mList = new ArrayList<>();
    /**
     * Launcher user whose recommendation records were last loaded from disk.
     */
    public String mLauncherUser;
    public List<RecommendInfo> mRecommendInfoList = new ArrayList<>();
    public final Map<String, RecommendInfo> mRecommendIdMap = new HashMap<>();
    /**
     * Incremented on every list replacement. copyTo returns the value, and isAppListUpdated
     * compares a saved value against it to detect a later change.
     */
    public final AtomicInteger mUpdateToken = new AtomicInteger();
    /**
     * Keyed by download URL. The other three maps are keyed by app id, sso id and package name,
     * and all four are filled by updateIndexAndRebuildMapLocked.
     */
    public final Map<String, AppListItem> mMap = new HashMap<>();
    public final Map<String, AppListItem> mIdMap = new HashMap<>();
    public final Map<String, AppListItem> mSsoIdMap = new HashMap<>();
    public final Map<String, AppListItem> mPkgMap = new HashMap<>();
    /**
     * Listeners are held weakly, so registering does not keep them alive. Cleared references are
     * skipped during dispatch and pruned on unregister.
     */
    public final List<WeakReference<OnAppListUpdateListener>> mListeners = new ArrayList<>();

    public static final int MSG_UPDATE_LIST = 101;
    public static final int MSG_RECOMMEND_LIST_UPDATE = 102;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread even when the list is
     * replaced on UpdateTask's background thread.
     */
    public final MyHandler mHandler = new MyHandler(Looper.getMainLooper(), this);

    /**
     * UPDATING from update() until onPostExecute resets it to UPDATE_DONE. While it is UPDATING,
     * further update() calls are ignored.
     */
    public int mState = UPDATE_DONE;
    public static final int UPDATE_DONE = 0;

    public static final int UPDATING = 1;

    /**
     * Preference file read and written by getStringValue and putStringValue.
     */
    public static final String APP_LIST_PREFERENCE_NAME = "com.AppList.data.prefs";

    /**
     * Suffix only. Callers prefix it with the launcher user and a colon, so each user's
     * recommendation records are stored separately.
     */
    public static final String RECOMMEND_APP_LIST_SET_KEY = "recommend_app_list_key";

    public static final String BAD_RECOMMEND_APP_LIST_SET_KEY = "bad_recommend_app_list_key";

    /**
     * Last item with appType 3 found during the latest index rebuild, or null when no item has
     * that type.
     */
    public AppListItem mSecureBrowser = null;

    public UserUtils mUserUtils;

    /**
     * Pairs an app's metadata with its download state. index is the item's position in mList after
     * the last rebuild. The private constructor means only AppList creates items.
     */
    public static class AppListItem {
        public final AppDownloader.DownloadInfo downloadInfo;
        public final AppInfo appInfo;
        public int index;

        private AppListItem(AppInfo appInfo, AppDownloader.DownloadInfo downloadInfo) {
            this.appInfo = appInfo;
            this.downloadInfo = downloadInfo;
        }
    }

    public interface OnAppListUpdateListener {
        void onAppListUpdate(AppList list);
    }

    /**
     * Holds the AppList weakly so queued messages do not keep it alive. A message that arrives
     * after the list has been collected is dropped.
     */
    public static class MyHandler extends Handler {
        public WeakReference<AppList> mAppListRef;

        public MyHandler(Looper looper, AppList appList) {
            super(looper);
            mAppListRef = new WeakReference<AppList>(appList);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AppList appList = mAppListRef.get();
            if (null == appList) {
                return;
            }
            // Only MSG_UPDATE_LIST triggers a notification. Any other code, including
            // MSG_RECOMMEND_LIST_UPDATE, falls through to the default case and does nothing.
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    for (WeakReference<OnAppListUpdateListener> l : appList.mListeners) {
                        OnAppListUpdateListener listener = l.get();
                        if (listener != null) {
                            listener.onAppListUpdate(appList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * clearOldList stays false in UpdateTask, so a background refresh keeps old items whose
     * download is in progress.
     */
    public static class UpdateTaskResult {
        public List<AppInfo> newList = null;
        public boolean clearOldList = false;

        private UpdateTaskResult() {
        }
    }

    /**
     * Started only through update(), on AppStore's task executor.
     */
    public class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            SFLogN.info(TAG, "AppStore UpdateTask doInBackground");
            UpdateTaskResult result = new UpdateTaskResult();
            // Passing false always asks native code for a fresh list and never uses the stored
            // copy.
            String appListXml = getAppList(false);

            // An empty or identical response leaves mAppListXml unchanged, but the retained XML is
            // still parsed and merged below. The list, whitelist and recommendations are therefore
            // refreshed either way, and mIsChanged only reports whether the XML differed.
            if (!TextUtils.isEmpty(appListXml) && !mAppListXml.equals(appListXml)) {
                SFLogN.info(TAG, "applist is changed");
                mIsChanged = true;
                mAppListXml = appListXml;
            } else {
                mIsChanged = false;
            }

            // The parse result may be null, in which case mergeAppListLocked simply re-sorts the
            // existing items.
            result.newList = AppListUtil.parseXmlToAppList(mAppListXml);
            updateAppList(result.newList, result.clearOldList);
            // Runs after updateAppList because it reads the newly published mList.
            updateWhiteList();
            AppListUtil.updateSsoInfoList();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after the background work, which lets update() start a new
            // task.
            mState = UPDATE_DONE;
        }
    }

    public AppList() {
        mUserUtils = UserUtils.getInstance();
    }

    /**
     * Reloads from disk only on the first call or when the launcher user has changed. For example,
     * if user A's records are loaded and then B becomes the launcher user, B's key is read and
     * replaces the in-memory list. It is called from updateAppList while the lock is held.
     */
    private void initRecommendData() {
        SFLogN.info(TAG, "initRecommendData has been called OldUser:" + mLauncherUser + "NewUser:"
                + mUserUtils.getLauncherUser());
        if (mIsRecommendDataInit.get() > 0 && mUserUtils.getLauncherUser().equals(mLauncherUser)) {
            return;
        }
        SFLogN.info(TAG, "initRecommendData doing...");
        mLauncherUser = mUserUtils.getLauncherUser();
        mIsRecommendDataInit.incrementAndGet();
        mRecommendInfoList = getDiskRecommendData();
    }

    /**
     * Reads the key "<user>:recommend_app_list_key". A parse exception, a null result or a missing
     * inner list each produce a new empty list, so this method never returns null.
     */
    private synchronized List<RecommendInfo> getDiskRecommendData() {
        String key = mUserUtils.getLauncherUser() + ":" + RECOMMEND_APP_LIST_SET_KEY;
        String json = AppList.getStringValue(GarsadexCore.getContext(), key, "");
        JsonHelper jsonHelp = new JsonHelper();
        RecommendInfoData data;

        try {
            data = jsonHelp.fromJson(json, RecommendInfoData.class);
        } catch (Exception e) {
            SFLogN.error2(TAG, "getDiskRecommendData failed!",
                    "JsonString to RecommendInfoData Error!", e);
            return new ArrayList<>();
        }
        if (data == null) {
            return new ArrayList<>();
        }
        if (data.getRecommendInfoData() == null) {
            return new ArrayList<>();
        }
        return data.getRecommendInfoData();
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = context
                .getSharedPreferences(APP_LIST_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, without
     * reporting whether the write succeeded.
     */
    public static void putStringValue(Context context, String key, String value) {
        SharedPreferences sp = context
                .getSharedPreferences(APP_LIST_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editExt = sp.edit();
        editExt.putString(key, value);
        editExt.apply();
    }

    /**
     * Last list XML that was parsed. It starts empty, so the first non-empty fetch counts as a
     * change.
     */
    public String mAppListXml = "";  /* app list xml */
    public boolean mIsChanged = false;

    /**
     * Collects the sso ids of apps in state 1 or 2, skipping empty ids, and passes them as an
     * array to native code. When nothing qualifies the native call is skipped entirely. A non-zero
     * native result is only logged.
     */
    private void setWhiteAppList(List<AppInfo> appInfoList) {
        if (appInfoList.size() == 0) {
            return;
        }
        List<String> idList = new ArrayList<>();
        int state;
        for (AppInfo t : appInfoList) {
            SFLogN.debug(TAG, "app package = " + t.pkgName);
            if (t.ssoId.isEmpty()) {
                SFLogN.debug(TAG, "app ssoId is empty.");
                continue;
            }

            state = t.state;   /* 只把安装或者需要升级的app加入白名单 */
            if ((state == 1) || (state == 2)) {
                idList.add(t.ssoId);
            } else {
                SFLogN.debug(TAG, "app is not installed.");
            }
        }
        if (idList.isEmpty()) {
            return;
        }
        String[] ids = new String[idList.size()];
        idList.toArray(ids);
        int err = AppStore.setWhiteAppListNative(ids);
        if (err != 0)
            SFLogN.error2(TAG, "set WhiteAppList failed!", "storage is wrong");
    }

    /**
     * Builds fresh items from newList, so each starts with new download info. Old items that are
     * downloading, downloaded or paused replace any new item with the same appId and appMark,
     * after taking its metadata through mergeFrom. For example, an old item (appId "a", mark "m")
     * that is downloading keeps its live download info and stays in the list. With clear, the old
     * list is ignored and in-progress downloads are dropped. The inner loop does not break, so
     * every matching new entry receives the same old item.
     */
    private List<AppListItem> mergeAppListLocked(List<AppInfo> newList, boolean clear) {
        List<AppListItem> originList = mList;

        // No new data: return the existing items re-sorted, or an empty list when clear is set.
        if (newList == null) {
            if (clear) {
                SFLogN.info(TAG, "clear old AppList");
                originList = new ArrayList<>();
            } else {
                // Copy needed because sortAppList clears and refills the list it is given, and
                // readers hold a view of mList.
                if (mReaderCount.get() > 0) {
                    SFLogN.info(TAG, "someone is reading AppList, copy it");
                    originList = new ArrayList<>(mList);
                }
            }
            return sortAppList(originList);
        }

        List<AppListItem> newListItems;
        if (clear) {
            originList = Collections.emptyList();
        }

        newListItems = new ArrayList<>();
        for (AppInfo appInfo : newList) {
            AppDownloader.DownloadInfo downloadInfo = new AppDownloader.DownloadInfo(appInfo);
            newListItems.add(new AppListItem(appInfo, downloadInfo));
        }

        // old items whose download is in progress replace the matching new items
        for (AppListItem itemInOriginList : originList) {
            int downloadState = itemInOriginList.downloadInfo.getState();
            if (downloadState == AppDownloader.DownloadInfo.STATE_DOWNLOADING
                    || downloadState == AppDownloader.DownloadInfo.STATE_DOWNLOADED
                    || downloadState == AppDownloader.DownloadInfo.STATE_DOWNLOAD_PAUSE) {
                for (int i = 0; i < newListItems.size(); ++i) {
                    AppListItem alItem = newListItems.get(i);
                    if (alItem.appInfo.appId.equals(itemInOriginList.appInfo.appId)
                            && alItem.appInfo.appMark.equals(itemInOriginList.appInfo.appMark)) {
                        itemInOriginList.appInfo.mergeFrom(alItem.appInfo);
                        newListItems.set(i, itemInOriginList);
                    }
                }
            }
        }

        return sortAppList(newListItems);
    }

    /**
     * Treats newList as a partial push. Old items without a match stay, and matched ones are
     * superseded. For each old item the new items are scanned until the first break. An exact
     * appId and appMark match removes the old item, and if it was downloading or downloaded its
     * object, merged with the new info, takes the new slot. A same-id, different-mark entry met
     * earlier removes an old item that is installed, downloading or downloaded. Survivors and new
     * items are then joined and sorted. Paused downloads are not kept here, unlike in
     * mergeAppListLocked.
     */
    private List<AppListItem> mergePushAppListLocked(List<AppInfo> newList) {
        List<AppListItem> originList = mList;
        // Copy needed because the loop removes entries and addAll appends to this list.
        if (mReaderCount.get() > 0) {
            SFLogN.info(TAG, "someone is reading AppList, copy it");
            originList = new ArrayList<>(mList);
        }
        if (newList == null) {
            return sortAppList(originList);
        }

        List<AppListItem> newListItems = new ArrayList<>();
        for (AppInfo appInfo : newList) {
            AppDownloader.DownloadInfo downloadInfo = new AppDownloader.DownloadInfo(appInfo);
            newListItems.add(new AppListItem(appInfo, downloadInfo));
        }
        boolean isDownloading;
        boolean isDownloadFinished;
        boolean isInstalled;
        for (Iterator<AppListItem> itemInOriginList = originList.iterator();
             itemInOriginList.hasNext(); ) {
            AppListItem item = itemInOriginList.next();
            int downloadState = item.downloadInfo.getState();
            isDownloading = downloadState == AppDownloader.DownloadInfo.STATE_DOWNLOADING;
            isDownloadFinished = downloadState == AppDownloader.DownloadInfo.STATE_DOWNLOADED;
            int appState = item.appInfo.state;
            // State 1 means installed, the same meaning sortAppList uses.
            isInstalled = appState == 1;
            // drop old items superseded by the pushed list, keeping in-progress downloads
            for (int i = 0; i < newListItems.size(); ++i) {
                AppListItem alItem = newListItems.get(i);
                if (TextUtils.equals(alItem.appInfo.appId, item.appInfo.appId)
                        && TextUtils.equals(alItem.appInfo.appMark, item.appInfo.appMark)) {
                    if (isDownloading || isDownloadFinished) {
                        item.appInfo.mergeFrom(alItem.appInfo);
                        newListItems.set(i, item);
                        itemInOriginList.remove();
                    } else {
                        itemInOriginList.remove();
                    }
                    break;
                } else {
                    // Same app id but a different mark, for example another build of the same app:
                    // the old entry is dropped only if it is installed or its download is active
                    // or finished. Otherwise the scan continues.
                    if (!TextUtils.equals(alItem.appInfo.appMark, item.appInfo.appMark)
                            && TextUtils.equals(alItem.appInfo.appId, item.appInfo.appId)) {
                        if (isInstalled || isDownloading || isDownloadFinished) {
                            itemInOriginList.remove();
                            break;
                        }
                    }
                }
            }
        }
        // Old items that survive the scan come first, then the new items. The final order is set
        // by sortAppList.
        originList.addAll(newListItems);
        return sortAppList(originList);
    }

    /**
     * Steps run in order: merge, publish, rebuild maps, then refresh recommendations, which
     * iterate the new mList and rely on the refreshed disk data. The token and notification come
     * last, so listeners only see a fully indexed list.
     */
    private synchronized void updateAppList(List<AppInfo> appInfoList, boolean clear) {
        List<AppListItem> newList = mergeAppListLocked(appInfoList, clear);
        mList = newList;
        updateIndexAndRebuildMapLocked();
        initRecommendData();
        mRecommendInfoList = this.updateRecommendAppList();
        mUpdateToken.incrementAndGet();
        mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    /**
     * With true, the stored copy is used and native code is asked only when that copy is empty.
     * With false, native code is always asked.
     */
    public String getAppList(boolean isConfigEffect) {
        if (isConfigEffect) {
            SFLogN.info(TAG, "Get native appList");
            String appListXml = DataStorageManager.getInstance().getAppList();
            if (TextUtils.isEmpty(appListXml)) {
                SFLogN.info(TAG, "appList is empty, connect server...");
                return AppStore.requestAppListXmlNative();
            } else {
                return appListXml;
            }
        } else {
            return AppStore.requestAppListXmlNative();
        }
    }

    public void update() {
        if (mState == UPDATING) {
            return;
        }
        SFLogN.info(TAG, "update will execute new UpdateTask");
        mState = UPDATING;
        new UpdateTask().executeOnExecutor(AppStore.APP_STORE_TASK_EXECUTOR);
    }

    /**
     * Unlike UpdateTask, any differing string replaces mAppListXml, and identical XML is still
     * re-parsed and merged. A null parse skips the update, and the method returns true on every
     * path.
     */
    public boolean parseAppList(String newAppListXml) {

        if (mAppListXml.equals(newAppListXml)) {
            mIsChanged = false;
        } else {
            SFLogN.info(TAG, "applist is changed");
            mIsChanged = true;
            mAppListXml = newAppListXml;
        }

        List<AppInfo> appInfoList = AppListUtil.parseXmlToAppList(mAppListXml);
        if (appInfoList == null) {
            return true;
        }

        updateAppList(appInfoList, false);
        // The whitelist is built from the parsed list rather than from the merged mList.
        setWhiteAppList(appInfoList);
        return true;
    }

    /*
     * 强制更新白名单
     */
    public void updateWhiteList() {
        // Copies only the AppInfo objects of the current items, so the whitelist reflects the list
        // after merging.
        List<AppInfo> appCpList = new ArrayList<>();
        for (AppListItem item : mList) {
            appCpList.add(item.appInfo);
        }
        setWhiteAppList(appCpList);
    }

    /*
     * Refreshes the app info of the given package and the update badge number.
     */
    public void update(final String pkgName) {
        // An empty package name does nothing, so neither the badge nor the listeners are touched.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        boolean isUpdated = false;
        List<AppListItem> list = beginRead();
        try {
            for (AppListItem item : list) {
                if (!pkgName.equals(item.appInfo.pkgName)) {
                    continue;
                }
                // Every item with this package is refreshed, and one changed item is enough to
                // notify listeners.
                if (item.appInfo.updateAppInfo()) {
                    isUpdated = true;
                }
            }
        } finally {
            endRead();
        }

        // Counts the whole list for state 2 (needs update). The badge is pushed and stored only
        // when the count differs from the stored string. For example, three such items with "2"
        // stored leads to updateBadgeNumber(3) and "3" being stored.
        int badgeNumber = 0;
        if (list != null) {
            for (AppListItem item : list) {
                if (item.appInfo.state == 2) {
                    badgeNumber++;
                }
            }
            SFLogN.debug(TAG, "badgeNumber is:" + badgeNumber);
            if (!String.valueOf(badgeNumber).equals(
                    DataStorageManager.getInstance().getGlobalValue(
                            "need_update_badge_number"))) {
                AppStore.getInstance().updateBadgeNumber(badgeNumber);
                DataStorageManager.getInstance().setGlobalValue(
                        "need_update_badge_number", String.valueOf(badgeNumber));
            }
        }
        if (isUpdated) {
            mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
        }
    }

    public boolean isAppListUpdating() {
        return mState == UPDATING;
    }

    /**
     * token should come from copyTo. The method returns true if the list has been replaced at
     * least once since then.
     */
    public boolean isAppListUpdated(int token) {
        return token != mUpdateToken.get();
    }

    public boolean isChanged() {
        return mIsChanged;
    }

    public synchronized int size() {
        return mList.size();
    }

    public synchronized boolean isEmpty() {
        return mList.isEmpty();
    }

    /**
     * Returns an unmodifiable view of the list object current at the time of the call, not a copy.
     * A later replacement of mList leaves the view on the old list. Every call must be paired with
     * endRead, in a finally block as update(String) does.
     */
    public synchronized List<AppListItem> beginRead() {
        mReaderCount.incrementAndGet();
        return Collections.unmodifiableList(mList);
    }

    public void endRead() {
        mReaderCount.decrementAndGet();
    }

    /**
     * Copies the items and reads the token under the same lock, so the token matches exactly the
     * items that were copied.
     */
    public synchronized int copyTo(List<AppListItem> toList) {
        toList.addAll(mList);
        return mUpdateToken.get();
    }

    public synchronized AppListItem getItemBy(final AppDownloader.DownloadInfo info) {
        return mMap.get(info.getUrl());
    }

    public synchronized AppListItem getItemByAppId(final String appId) {
        return mIdMap.get(appId);
    }

    public synchronized AppListItem getItemBySsoId(final String ssoId) {
        return mSsoIdMap.get(ssoId);
    }

    public synchronized AppListItem getItemByPkg(final String pkg) {
        return mPkgMap.get(pkg);
    }

    public synchronized RecommendInfo getRecommendInfoById(final String appId) {
        return mRecommendIdMap.get(appId);
    }

    public synchronized AppListItem getSecureBrowser() {
        return mSecureBrowser;
    }

    public void registerOnAppListUpdateListener(OnAppListUpdateListener l) {
        // The same listener can be registered more than once and will then be notified once per
        // registration.
        mListeners.add(new WeakReference<>(l));
    }

    /**
     * Removes every entry for this listener and also prunes any entry whose referent has been
     * collected.
     */
    public void unregisterOnAppListUpdateListener(OnAppListUpdateListener l) {
        for (Iterator<WeakReference<OnAppListUpdateListener>> iterator = mListeners.iterator();
             iterator.hasNext(); ) {
            OnAppListUpdateListener listener = iterator.next().get();
            if (listener == l || listener == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Called only from synchronized update methods. When two items share a key, the later item
     * overwrites the earlier one in the map.
     */
    private void updateIndexAndRebuildMapLocked() {
        mMap.clear();
        mIdMap.clear();
        mSsoIdMap.clear();
        mPkgMap.clear();
        mSecureBrowser = null;
        for (int i = 0; i < mList.size(); ++i) {
            AppListItem item = mList.get(i);
            item.index = i;
            mMap.put(item.downloadInfo.getUrl(), item);
            mIdMap.put(item.appInfo.appId, item);
            mSsoIdMap.put(item.appInfo.ssoId, item);
            mPkgMap.put(item.appInfo.pkgName, item);

            // app type 3 is the secure browser
            if (item.appInfo.appType == 3) {
                mSecureBrowser = item;
            }
        }
    }

    /**
     * For each app, finds its record by appId, taking the last match. A missing record is created
     * with EMM state 1 when the app is EMM-recommended and its package is not on the device,
     * personal desk 1 when personal-recommended, and ever-installed 1 for state 1 or 2. An
     * existing record keeps personal desk 2 and otherwise follows the current flag. Records for
     * apps no longer in mList are kept. The result is indexed by id and persisted.
     */
    private List<RecommendInfo> updateRecommendAppList() {
        List<RecommendInfo> originList = mRecommendInfoList;
        // Copy needed because new records are appended below while readers may hold the live list.
        if (mRecommendReaderCount.get() > 0) {
            originList = new ArrayList<>(mRecommendInfoList);
        }

        boolean isRecommendedEmm;
        boolean isRecommendedPersonal;
        for (AppListItem itemInOriginList : mList) {
            AppInfo appInfo = itemInOriginList.appInfo;
            isRecommendedEmm = AppStoreUtils.isAppRecommendedEmm(appInfo);
            isRecommendedPersonal = AppStoreUtils.isAppRecommendedPersonal(appInfo);
            RecommendInfo itemInRecommendInfoList = null;
            for (RecommendInfo recommendInfo : originList) {
                if (appInfo.appId.equals(recommendInfo.getAppId())) {
                    itemInRecommendInfoList = recommendInfo;
                }
            }

            if (itemInRecommendInfoList == null) {
                RecommendInfo info = new RecommendInfo();
                info.setAppId(appInfo.appId);
                if (isRecommendedEmm) {
                    // A null package info is treated as the app not being installed on the device,
                    // which marks it as a pending EMM recommendation.
                    if (VpnUtils.getPackageInfo(
                            GarsadexCore.getContext(), appInfo.pkgName, 0) == null) {
                        appInfo.emmRecommendState = 1;
                        info.setRecommendState(1);
                    }
                }
                if (isRecommendedPersonal) {
                    appInfo.personalRecommendType = 1;
                    info.setRecommendPersonalDesk(1);
                }
                if (appInfo.state == 1 ||
                    appInfo.state == 2) {
                    info.setEverInstalled(1);
                }
                originList.add(info);
            }

            if (itemInRecommendInfoList != null) {
                // A desk value of 2 is left unchanged, and the app is marked with type 2 instead
                // of being recomputed.
                if (itemInRecommendInfoList.getRecommendPersonalDesk() != 2) {
                    if (isRecommendedPersonal) {
                        appInfo.personalRecommendType = 1;
                        itemInRecommendInfoList.setRecommendPersonalDesk(1);
                    } else {
                        appInfo.personalRecommendType = 0;
                        itemInRecommendInfoList.setRecommendPersonalDesk(0);
                    }
                } else {
                    appInfo.personalRecommendType = 2;
                }

                if (isRecommendedEmm) {
                    // a recommendation marked as never shown again skips the remaining updates
                    if (itemInRecommendInfoList.getRecommendState() == 2) {
                        continue;
                    }
                    if (VpnUtils.getPackageInfo(
                            GarsadexCore.getContext(), appInfo.pkgName, 0) != null) {
                        appInfo.emmRecommendState = 0;
                        itemInRecommendInfoList.setRecommendState(0);
                    } else {
                        appInfo.emmRecommendState = 1;
                        itemInRecommendInfoList.setRecommendState(1);
                    }
                } else {
                    appInfo.emmRecommendState = 0;
                    itemInRecommendInfoList.setRecommendState(0);
                }
                if (appInfo.state == 1 ||
                    appInfo.state == 2) {
                    itemInRecommendInfoList.setEverInstalled(1);
                }

                // The added-by-user-H5 flag survives only for apps whose appType is 1.
                if (itemInRecommendInfoList.getAddedByUserH5() == 1) {
                    if (appInfo.appType != 1) {
                        itemInRecommendInfoList.setAddedByUserH5(0);
                    }
                }
            }
        }

        // Rebuilt from every record, including those whose app is no longer listed.
        mRecommendIdMap.clear();
        for (RecommendInfo info : originList) {
            mRecommendIdMap.put(info.getAppId(), info);
        }
        updateRecommendAppsInfo(originList);
        return originList;
    }

    /**
     * A null argument means the current list is saved. If serialization throws, the initial value
     * of jsonStr is still written over the stored record.
     */
    public synchronized void updateRecommendAppsInfo(List<RecommendInfo> recommendAppsInfo) {
        if (recommendAppsInfo == null) {
            recommendAppsInfo = mRecommendInfoList;
        }
        String key = mUserUtils.getLauncherUser() + ":" + RECOMMEND_APP_LIST_SET_KEY;
        JsonHelper jsonHelp = new JsonHelper();
        RecommendInfoData data = new RecommendInfoData();
        data.setRecommendInfoData(recommendAppsInfo);
        String jsonStr = "";
        try {
            jsonStr = jsonHelp.toJson(data);
        } catch (Exception e) {
            SFLogN.error2(TAG, "updateRecommendAppsInfo failed!",
                    "RecommendInfoData to JsonString Error!", e);
        }
        putStringValue(GarsadexCore.getContext(), key, jsonStr);
    }

    /**
     * Unlike updateAppList, this does not refresh the recommendation records or the whitelist.
     */
    public synchronized void updatePushAppList(List<AppInfo> appInfoList) {
        List<AppListItem> newList = mergePushAppListLocked(appInfoList);
        mList = newList;
        updateIndexAndRebuildMapLocked();
        mUpdateToken.incrementAndGet();
        mHandler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    /**
     * Returns the live list rather than a view or copy. It must be paired with
     * endReadRecommendAppList so that updates copy the list before appending to it.
     */
    public synchronized List<RecommendInfo> readRecommendAppList() {
        mRecommendReaderCount.incrementAndGet();
        return mRecommendInfoList;
    }

    public void endReadRecommendAppList() {
        mRecommendReaderCount.decrementAndGet();
    }

    /**
     * Applies only to apps whose record says they were ever installed. It sets every record for
     * the app to recommendation state 2, which makes updateRecommendAppList skip its EMM and later
     * updates, and then persists the list.
     */
    public void addBadRecommendAppList(String pkg) {
        SFLogN.info(TAG, "addBadRecommendAppList method called...Pkg:%s", pkg);
        AppListItem item = this.getItemByPkg(pkg);
        if (item == null) {
            SFLogN.error2(TAG, "addBadRecommendAppList failed!",
                    "getItemByPkg failed!" + "Pkg:" + pkg);
            return;
        }
        AppInfo info = item.appInfo;
        if (info == null) {
            SFLogN.error2(TAG, "addBadRecommendAppList failed!",
                    "getAppInfo failed!" + "Pkg:" + pkg);
            return;
        }
        RecommendInfo recom = this.getRecommendInfoById(info.appId);
        if (recom == null || recom.getEverInstalled() != 1) {
            return;
        }
        if (mRecommendInfoList == null) {
            SFLogN.error2(TAG, "addBadRecommendAppList failed!", "RecommendInfoList is null");
            return;
        }
        for (RecommendInfo recommendInfo : mRecommendInfoList) {
            if (recommendInfo.getAppId().equals(item.appInfo.appId)) {
                recommendInfo.setRecommendState(2);
            }
        }
        updateRecommendAppsInfo(mRecommendInfoList);
    }

    /*
     * Returns the items whose app is installed.
     */
    public List<AppListItem> getInstallAppList() {
        List<AppListItem> installAppList = new ArrayList<>();
        // Reads the mList reference once without the lock or a reader count. Only state 1 counts,
        // so apps that need an update (state 2) are excluded.
        List<AppListItem> appList = mList;
        if (appList == null) {
            SFLogN.warn2(TAG, "getInstallAppList failed", "mList is emtpy");
            return installAppList;
        }

        for (AppListItem item : appList) {
            AppInfo tAppInfo = item.appInfo;
            if (tAppInfo.state == 1) {
                installAppList.add(item);
            }

        }

        return installAppList;
    }

    /**
     * Sorts the given list in place, newest time first, then regroups it by state. The regrouping
     * keeps time order within each group and drops items whose state is not 0 to 4. For example,
     * A(state 0, time 5), B(state 2, time 1) and C(state 0, time 9) become B, C, A. The same list
     * object is returned. Lists of fewer than two items are returned untouched, even if their one
     * item has some other state.
     */
    public static List<AppListItem> sortAppList(List<AppListItem> list) {
        if (list.size() < 2) {
            return list;
        }
        List<AppListItem> installedList = new ArrayList<>();
        List<AppListItem> needUpdateList = new ArrayList<>();
        List<AppListItem> notInstalledList = new ArrayList<>();
        List<AppListItem> fileNotExistList = new ArrayList<>();
        List<AppListItem> unknownSituationList = new ArrayList<>();

        Collections.sort(list, new Comparator<AppListItem>() {
            @Override
            public int compare(AppListItem lhs, AppListItem rhs) {
                // A larger time sorts earlier, which gives descending order.
                long diff = lhs.appInfo.time - rhs.appInfo.time;
                if (diff < 0) {
                    return 1;
                } else if (diff > 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // group by app state: need update, not installed, installed, file missing, unknown
        for (AppListItem item : list) {
            switch (item.appInfo.state) {
                case 4:
                    unknownSituationList.add(item);
                    break;
                case 0:
                    notInstalledList.add(item);
                    break;
                case 1:
                    installedList.add(item);
                    break;
                case 2:
                    needUpdateList.add(item);
                    break;
                case 3:
                    fileNotExistList.add(item);
                    break;
                default:
                    break;
            }
        }

        // Clearing and refilling the caller's list is why the merges copy mList while a reader
        // holds it.
        list.clear();
        list.addAll(needUpdateList);
        list.addAll(notInstalledList);
        list.addAll(installedList);
        list.addAll(fileNotExistList);
        list.addAll(unknownSituationList);

        return list;
    }

}
