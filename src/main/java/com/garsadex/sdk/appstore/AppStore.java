/*
 * Runs an in-app store as a process-wide singleton: it holds the deployed app list (AppList),
 * downloads packages (AppDownloader), caches icons (AppIconCache), and installs, launches or
 * uninstalls the listed apps. startService attaches this instance as listener on the downloader,
 * list, icon cache and network monitor and registers a package-change receiver, while
 * startRemoteService registers only the permission-guarded list-updated receiver; both share
 * mStarted, so only the first start takes effect until the matching stop. List XML comes from the
 * native call or DataStorageManager and is parsed into mAppList. Each update is then passed to
 * SyncCustomerAppsListener and to other processes through notifyRemoteAppListDataChanged. Every
 * loop over mAppList is bracketed by beginRead and an endRead in a finally block.
 */
package com.garsadex.sdk.appstore;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sandbox.business.share.shortcututils.OAuth2Info;
import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.NetworkHelper;
import com.garsadex.sdk.NetworkMonitor;
import com.garsadex.sdk.appstore.AppDownloader.DownloadInfo;
import com.garsadex.sdk.appstore.AppList.AppListItem;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.sso.SsoInfoManager;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.EMMUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.ui.AlertDialogBuilder;
import com.garsadex.vpn.util.VpnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK内置应用商店：管理应用列表、应用下载安装及启动
 */
public class AppStore implements NetworkMonitor.NetworkListener,
        AppDownloader.DownloadEventListener,
        AppIconCache.IconCacheUpdateListener,
        AppList.OnAppListUpdateListener {
    /**
     * App Store 中用于Log显示的Tag
     */
    public static final String TAG = "AppStore";

    /**
     * 应用列表更新的广播Action
     */
    public static final String ACTION_APPLIST_UPDATED = "com.garsadex.action.ACTION_APPLIST_UPDATED";
    public static final String ACTION_REFRESH_UI = "com.garsadex.action.ACTION_REFRESH_UI";
    /**
     * 应用列表更新广播的收发权限(signature级，见AndroidManifest)
     */
    public static final String PERMISSION_APPLIST_UPDATED = "com.garsadex.permission.APPLIST_UPDATED";

    /**
     * 标记Intent来自普通下载
     */
    public static final String IS_FROM_NORMAL_DOWNLOAD = "isFromNormalDownload";
    /**
     * 标记Intent来自点击Notification
     */
    public static final String IS_FROM_NOTIFICATION = "isFromNotification";
    /**
     * 标记Intent来自SDK应用商店
     */
    public static final String IS_FROM_SDK_APPSTORE = "isFromSDKAppStore";
    /**
     * 点击Notification进入时携带的packageName
     */
    public static final String PACKAGE_NAME = "packageNameSu";

    /**
     * 需要卸载的应用packageName
     */
    public static final String PACKAGE_NAME_UNINSTALLED = "packageNameUninstall";
    /**
     * 点击Notification进入时携带的安装包路径
     */
    public static final String PACKAGE_PATH = "packagePathSu";

    public static final String REPORT_APPS_THREAD = "REPORT_APPS_THREAD";

    public static final int NOTIFY_INBOX_MAX_COUNT = 5;

    public static final int NOTIFY_TYPE_INBOX = -1;

    /**
     * Change types that mAppChangeEventReceiver passes to ReportAppsListener.reportApps:
     * TYPE_INSTALLED for added or replaced packages, TYPE_UNINSTALLED for fully removed ones.
     */
    public static final int TYPE_INSTALLED = 1;
    public static final int TYPE_UNINSTALLED = 0;

    /**
     * Static, so a single map is shared by the whole process; ConcurrentHashMap lets several
     * threads read and update it without extra locking.
     */
    public static Map<String, Integer> mCacheAppMaps = new ConcurrentHashMap<>();

    /**
     * AppStore实例类
     */
    public static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE when InstanceHolder is first touched, which is
         * the first getInstance call, and class initialization runs it once even under concurrent
         * callers. The constructor dereferences GarsadexCore.getContext(), so that context must be
         * available before the first getInstance.
         */
        public static final AppStore INSTANCE = new AppStore();
    }

    /**
     * AppStore实例
     */
    public static AppStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Maps package names to AppInfo entries of the current list, keeping the input order and
     * skipping packages the list lacks. Example: [a, x, b] with x unlisted yields [info(a),
     * info(b)]. The second list is passed as null. With no sync listener set, the lookups still
     * run but nothing is delivered.
     */
    public void updateRecommendAppListByPkg(List<String> packages, boolean isNeedUiCallback) {
        List<AppInfo> appInfos = new ArrayList<>();
        for (String pkg : packages) {
            AppListItem item = mAppList.getItemByPkg(pkg);
            if (item == null) {
                continue;
            }
            appInfos.add(item.appInfo);
        }

        if (mSyncCustomerAppsListener != null ) {
            mSyncCustomerAppsListener.updateRecommendAppList(appInfos, null, isNeedUiCallback);
        }
    }

    /**
     * 启动安全浏览器时携带的取消更新标记值
     */
    public static final Boolean LAUNCHER_USER_CANCEL_UPDATE = true;
    /**
     * Size of the notification ID ring (mNotifyIds) and thread count of APP_STORE_TASK_EXECUTOR.
     */
    public static final int MAX_COUNT = 3;
    /**
     * These static executors live for the whole process: the cached pool adds a thread per
     * concurrent icon task and reuses idle ones, the single-thread executor runs APK tasks
     * strictly one after another, and the fixed pool caps store tasks at MAX_COUNT (3) threads.
     */
    public static final ExecutorService ICON_DOWNLOAD_TASK_EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService APK_DOWNLOAD_TASK_EXECUTOR = Executors.newSingleThreadExecutor();
    public static final ExecutorService APP_STORE_TASK_EXECUTOR = Executors.newFixedThreadPool(MAX_COUNT);

    /**
     * 从native层获取应用列表XML
     *
     * @return 应用列表XML字符串
     */

    public static native String requestAppListXmlNative();

    /**
     * 向native层设置白名单应用列表
     */
    public static native int setWhiteAppListNative(String [] whiteAppList);


    /**
     * App下载附件所用实例
     */
    public AppDownloader mAppDownloader;

    /**
     * SDK内部的Context
     */
    public Context mContext;
    /**
     * 当前App列表
     */
    public AppList mAppList;
    /**
     * Icon图片缓存
     */
    public AppIconCache mIconCache;

    //当前app-store是否在运行状态
    public boolean mStarted = false;
    /**
     * True from updateInstallInfoIfNeeded until resetTimerTask or the five-minute timer clears it;
     * it lets updateComponentInfoIfNeeded record an install even when
     * EMMUtils.isInstallerPackageAWork is false.
     */
    public boolean mECInstalling = false;
    /**
     * appMark of the package being installed; while empty, updateComponentInfoIfNeeded returns at
     * once.
     */
    public String mInstallingECMark = "";
    /**
     * Replaced by a new Timer on each pending install in updateInstallInfoIfNeeded; its task
     * clears the two fields above after five minutes.
     */
    public Timer mTimer = null;
    /**
     * One notification ID per slot, MAX_COUNT slots; 0 marks a slot that has never been used. See
     * sendNotification for the rotation.
     */
    public int[] mNotifyIds = new int[MAX_COUNT];

    /**
     * Slot last written; sendNotification advances it before use, so the first notification lands
     * in slot 1, not slot 0.
     */
    public int mNotifyIndex = 0;
    //用来区分Notification的ID
    public int mNotifyId = 1000;
    /**
     * Rebuilt on every sendNotification call, so it only holds the settings of the latest
     * notification.
     */
    public Notification.Builder mBuilder;
    /**
     * Obtained in startService; sendNotification dereferences it, so notifications can only be
     * posted after startService has run.
     */
    public NotificationManager mNotificationManager;
    /**
     * 应用角标更新监听列表
     */
    public ArrayList<UpdateBadgeNumberListener> mUpdateBadgeNumberListenerList = new ArrayList<>();

    /**
     * Host activity; launchApp refuses to run without it, and its class is the explicit target of
     * the uninstall-first and notification intents.
     */
    public Activity mActivity;
    /**
     * ACTION_VIEW intent pinned to the secure browser package; getLaunchIntent sets it as selector
     * of H5 and OAuth2 launch intents, so the system resolves them against that package.
     */
    public final Intent mSecureBrowserSelector;
    public Bitmap mDefaultH5AppIcon;


    /**
     * 同步自定义终端AppList
     */
    public SyncCustomerAppsListener mSyncCustomerAppsListener;
    /**
     * Told about installs and full removals by mAppChangeEventReceiver; null means nothing is
     * reported.
     */
    public ReportAppsListener mReportAppsListener;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 由应用传递进来的接口，用来获取自定义终端AppList
     */
    public void setSyncCustomerAppsListener(SyncCustomerAppsListener syncListeners) {
        mSyncCustomerAppsListener = syncListeners;
    }

    public void setReportAppsListener(ReportAppsListener reportAppsListener) {
        mReportAppsListener = reportAppsListener;
    }

    /**
     * 获取当前Activity
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Builds the downloader over the app cache directory, an empty list and an icon cache whose
     * fallback bitmap is default_app_icon; startService recreates these same three after
     * stopService nulls them.
     */
    private AppStore() {
        mContext = GarsadexCore.getContext();
        mAppDownloader = new AppDownloader(mContext.getCacheDir(), mContext);
        mAppList = new AppList();
        mIconCache = new AppIconCache(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.default_app_icon));

        // Selector intent: a web VIEW intent restricted with setPackage, later attached through
        // Intent.setSelector.
        mSecureBrowserSelector = new Intent(Intent.ACTION_VIEW);
        mSecureBrowserSelector.setData(Uri.parse("http://www.vendor.example"));
        mSecureBrowserSelector.setPackage("com.garsadex.chrome");
    }

    /**
     * Stops only items in STATE_DOWNLOADING; idle or finished items are left alone. stopService
     * calls this first, while mAppDownloader is still non-null.
     */
    private void stopAllDownloadTask() {
        List<AppListItem> appListItems = mAppList.beginRead();

        try {
            for (AppListItem appItem : appListItems) {

                // 停止所有的下载任务
                if (appItem.downloadInfo.getState() == DownloadInfo.STATE_DOWNLOADING) {
                    mAppDownloader.stopDownload(appItem.downloadInfo);
                }
            }
        } finally {
            // endRead in finally closes the section opened by beginRead even if stopDownload
            // throws.
            mAppList.endRead();
        }
    }

    /**
     * 初始化AppList数据
     */
    private void initAppListData() {
        //列表为空时，从本地存储读取并解析
        if (mAppList.isEmpty()) {
            // Stored XML is parsed only when the in-memory list is empty, so a populated list is
            // never replaced here; an empty stored string just logs and leaves the list empty.
            String applist = DataStorageManager.getInstance().getAppList();
            if (TextUtils.isEmpty(applist)) {
                SFLogN.warn2(TAG, "getAppIdByPackageName return emtpy", "applist is empty");
                return;
            }
            // getInstance().getAppList() is this singleton's own mAppList, so the parse fills the
            // list checked above.
            AppStore.getInstance().getAppList().parseAppList(applist);
        }
    }

    /**
     * Clears the stored install time and app mark of the phone package when it is not installed;
     * only when the phone package is installed does it test the tablet package and clear that
     * one's records if it is absent.
     */
    private void initECIfNeeded() {
        DataStorageManager dm = DataStorageManager.getInstance();

        if (!EMMUtils.isECInstalled(mContext)) {
            dm.clearComponentInstallTime(EMMUtils.EC_PHONE_PACKAGE);
            dm.clearComponentAppMark(EMMUtils.EC_PHONE_PACKAGE);
        } else if (!EMMUtils.isECTabletInstalled(mContext)) {
            dm.clearComponentInstallTime(EMMUtils.EC_TABLET_PACKAGE);
            dm.clearComponentAppMark(EMMUtils.EC_TABLET_PACKAGE);
        }
    }

    /**
     * Asks the icon cache for each item's bitmap by hash key and URL; the returned bitmaps and the
     * shared useDefaultImg flag are discarded, so the calls are made only for their effect on the
     * cache.
     */
    private void requestAppIcon() {
        try {
            List<AppListItem> appListItems = mAppList.beginRead();
            boolean[] useDefaultImg = {false};

            for (AppListItem item : appListItems) {
                mIconCache.getIconBitmap(item.appInfo.getHashKey(),
                        item.appInfo.getAppIconUrl(),
                        useDefaultImg, item.appInfo);
            }
        } finally {
            mAppList.endRead();
        }
    }

    /**
     * 启动远程AppStore
     */
    public void startRemoteService() {
        // mStarted is shared with startService: whichever start runs first wins, and the other
        // returns here until the matching stop clears the flag.
        if (mStarted) {
            return;
        }

        SFLogN.info(TAG, "starting Remote AppStore...");

        mStarted = true;
        //注册远程AppStore的广播
        registerRemoteAppListDataUpdatedReceiver(mContext);
        //初始化AppList数据
        initAppListData();
    }

    /**
     * 启动AppStore，注册下载、列表、图标、网络及应用变化的监听
     */
    public void startService() {
        // Also returns when startRemoteService set the flag first.
        if (mStarted) {
            return;
        }

        SFLogN.debug(TAG, "starting AppStore...");

        //stopService后再次启动，重建下载器、列表及图标缓存
        if (mAppList == null) {
            // A null mAppList means stopService ran; it nulled all three collaborators together,
            // so all three are rebuilt together.
            mAppDownloader = new AppDownloader(mContext.getCacheDir(), mContext);
            mAppList = new AppList();
            mIconCache = new AppIconCache(mContext, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.default_app_icon));
        }

        initECIfNeeded();

        // These registrations happen before initAppListData below, so any update callback raised
        // by that parse already reaches this instance.
        mAppDownloader.registerDownloadEventListener(this);
        mAppList.registerOnAppListUpdateListener(this);
        mIconCache.registerIconCacheUpdateListener(this);

        //进行网络监听
        NetworkMonitor.getInstance().registerNetworkListener(this);

        //注册广播，App变化
        IntentFilter appChangeFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter matches
        // none of the actions above.
        appChangeFilter.addDataScheme("package");
        // Registered on the SDK context, so it stays active across activities until stopService
        // unregisters it.
        mContext.registerReceiver(mPackageChangeReceiver, appChangeFilter);

        //生成通知
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mStarted = true;
        //初始化AppList数据
        initAppListData();
    }

    /**
     * 停止远程AppStore
     */
    public void stopRemoteService() {
        // Only unregisters the remote receiver; the list stays in memory.
        if (!mStarted) {
            return;
        }

        SFLogN.debug(TAG, "stopping Remote AppStore...");

        //注销远程AppStore的广播
        unRegisterRemoteAppListDataUpdatedReceiver(mContext);

        mStarted = false;
    }

    /**
     * 停止AppStore，注销各类监听并释放资源
     */
    public void stopService() {
        if (!mStarted) {
            return;
        }

        SFLogN.debug(TAG, "stopping AppStore...");
        // 停止全部下载任务
        this.stopAllDownloadTask();

        // Pairs with the registration in startService; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        mContext.unregisterReceiver(mPackageChangeReceiver);

        //注销网络监听
        NetworkMonitor.getInstance().unregisterNetworkListener(this);
        mIconCache.unregisterIconCacheUpdateListener(this);
        mAppList.unregisterOnAppListUpdateListener(this);
        mAppDownloader.unregisterDownloadEventListener(this);

        // From here until the next startService, getAppList, getAppDownloader and the icon cache
        // field are null; lookups such as getPackageNameByAppId test for a null list, while loops
        // calling beginRead need a started store.
        mAppDownloader = null;
        mIconCache = null;
        mAppList = null;
        mStarted = false;
    }

    /**
     * 获取App下载器
     */
    public AppDownloader getAppDownloader() {
        // Null between stopService and the next startService.
        return mAppDownloader;
    }

    /**
     * 获取Icon缓存，缓存为空时请求应用图标
     */
    public AppIconCache getIconCache() {
        // Lazy fill: only when the list has entries and the cache is empty does it request every
        // icon. Both fields are dereferenced, so the store must be started.
        if (!mAppList.isEmpty()) {
            if (mIconCache.isEmpty()) {
                requestAppIcon();
            }
        }
        return mIconCache;
    }

    /**
     * 获取当前AppList
     */
    public AppList getAppList() {
        return mAppList;
    }

    /**
     * 请求并解析应用列表
     */
    public boolean requestAppList() {
        // An empty native result returns false without touching mAppList; otherwise the result is
        // whatever parseAppList reports.
        String xmlDeployAppList = requestAppListXmlNative();

        if (xmlDeployAppList.isEmpty()) {
            return false;
        }

        return mAppList.parseAppList(xmlDeployAppList);
    }

    public void requestSSOInfo(){
        // Delegates to AppListUtil; this class keeps no SSO list of its own.
        AppListUtil.updateSsoInfoList();
    }

    /**
     * 网络变化回调，Wi-Fi下检查应用更新
     */
    @Override
    public void onNetworkChanged(NetworkInfo info, boolean hasNetwork) {
        //若是Wi-Fi
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            // Only the network type is tested here; checkAppUpdateOnWifi re-tests isWiFiConnected,
            // so a Wi-Fi event for a dropped connection starts no download.
            SFLogN.debug(TAG, "Wi-Fi is Connected, check app update");
            //检查更新
            checkAppUpdateOnWifi();
        }

        // A connected non-Wi-Fi network only logs.
        if (info.isConnected()) {
            SFLogN.info(TAG, "network is OK, report cache app info");
        }
    }

    /**
     * 重新解析存储中的AppList及SSO信息
     */
    public static void onUpdateAppListChanged() {
        //刷新App列表
        SFLogN.info(TAG, "onUpdateAppListChanged");
        // Static entry that reparses stored XML even when it is empty (only a warning is logged),
        // unlike initAppListData, which never replaces a populated list; the stored SSO XML then
        // goes to SsoInfoManager.
        String applist = DataStorageManager.getInstance().getAppList();
        if(applist.isEmpty()){
            SFLogN.warn(TAG, "applistxml is empty");
        }
        AppStore.getInstance().getAppList().parseAppList(applist);

        //刷新Sso列表
        String ssoinfoxml = DataStorageManager.getInstance().getSSOInfo();
        SsoInfoManager.get().notifyDataChanged(ssoinfoxml);
    }

    /**
     * AppList更新完成回调，同步自定义终端并通知远程AppStore
     */
    @Override
    public void onAppListUpdate(AppList appList) {
        // Passes null rather than one AppInfo, the same call onCacheUpdate and
        // mAppChangeEventReceiver make.
        SFLogN.info(TAG, "onAppListUpdate, checkAndSyncCustomerApps");
        if (mSyncCustomerAppsListener != null) {
            mSyncCustomerAppsListener.syncCustomerApps(null);
        }
        // 通知remoteApp更新AppList数据
        notifyRemoteAppListDataChanged();
    }

    /**
     * Icon缓存更新回调
     *
     * @param urlHash Icon的key
     * @param extras  关联的AppInfo
     */
    @Override
    public void onCacheUpdate(String urlHash, Object extras) {
        // extras arrives as Object; anything that is not an AppInfo, null included, is ignored.
        if(!(extras instanceof AppInfo)) {
            return;
        }

        //只处理H5应用的图标
        if(((AppInfo)extras).appType != 1) {
            return;
        }
        SFLogN.info(TAG, "onCacheUpdate h5 icon comming key = " + urlHash);

        // A cached icon for an appType 1 app triggers the same null sync as onAppListUpdate.
        if (mSyncCustomerAppsListener != null) {
            mSyncCustomerAppsListener.syncCustomerApps(null);
        }
    }

    /**
     * 单个AppItem下载完成之后，进行Apk的读取检查并安装
     */
    @Override
    public void onDownloadCompleted(DownloadInfo downloadInfo, AppInfo appInfo) {

        //若是Wi-Fi预下载完成，发送通知
        if (downloadInfo.isPushUpdate()) {
            // Pre-downloads are not installed here; the user gets a notification instead.
            sendNotification(appInfo, downloadInfo);
        }
        else {
            //曾安装过不安全的版本，先跳转到Activity处理卸载
            if (mActivity != null && AppListUtil.everInstallUnsafeApp(mContext, appInfo.pkgName)) {
                // When AppListUtil reports an earlier unsafe install of this package, the host
                // activity is reopened with the package to uninstall instead of installing. This
                // needs mActivity; without it control goes to the install branch.
                Intent intentAppStore = new Intent(mContext, mActivity.getClass());

                intentAppStore.putExtra(IS_FROM_NORMAL_DOWNLOAD, true);
                intentAppStore.putExtra(IS_FROM_SDK_APPSTORE, true);
                intentAppStore.putExtra(PACKAGE_NAME_UNINSTALLED, appInfo.pkgName);
                // NEW_TASK is required because the activity is started from mContext, not from an
                // activity.
                intentAppStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intentAppStore);
            } else {
                // 非推送的下载 调用安装接口
                File file = AppDownloader.getFilePath(appInfo);
                //若下载完成，安装
                if (null != file && file.exists()) {
                    installApp(file, appInfo);
                }
                else {
                    // The finished file is gone, so the state drops to STATE_NONE and the item no
                    // longer reports a completed download.
                    downloadInfo.setState(DownloadInfo.STATE_NONE);
                }
            }

        }
    }

    @Override
    public void onProgressUpdate(DownloadInfo downloadInfo, AppInfo appInfo) {
    }

    /**
     * 单个AppItem下载失败，提示用户
     */
    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo, AppInfo appInfo) {
        // Only a short toast naming the app; the download state stays as the downloader left it.
        SFLogN.warn(TAG, "download apk fail");
        //提示下载失败
        Toast.makeText(mContext, mContext.getString(R.string.appstore_item_download_failed, appInfo.appName), Toast.LENGTH_SHORT).show();
        if (TextUtils.isEmpty(AppDownloader.makeTempFileName(appInfo))) {
        }
    }

    /**
     * Wi-Fi预下载完成后发送通知
     *
     * @param appInfo      应用信息
     * @param downloadInfo 下载信息
     */
    private void sendNotification(AppInfo appInfo, DownloadInfo downloadInfo) {
        if (appInfo != null && downloadInfo != null) {
            // A fresh builder per notification, so nothing carries over from the previous one.
            mBuilder = new Notification.Builder(mContext);
            mBuilder.setContentTitle(appInfo.appName);
            mBuilder.setContentText(String.format(mContext.getResources()
                    .getString(R.string.appstore_prepared_apk_file_on_wifi), appInfo.appName));
            // The saved-traffic subtext appears only when appSize is non-blank after trim.
            if (!TextUtils.isEmpty(appInfo.appSize.trim())) {
                mBuilder.setSubText(String.format(mContext.getResources()
                        .getString(R.string.appstore_save_traffic_for_you), appInfo.appSize));
            }
            mBuilder.setSmallIcon(R.drawable.notification_online);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_online));
            mBuilder.setAutoCancel(true);

            //循环使用通知ID，覆盖最早的通知
            mNotifyIndex = (mNotifyIndex + 1) % MAX_COUNT;
            // Worked example with MAX_COUNT 3: calls one to three use slots 1, 2, 0 with IDs 1000,
            // 1001, 1002; the fourth returns to slot 1, cancels 1000 and posts 1003, so at most
            // three of these notifications show at once.
            if (mNotifyIds[mNotifyIndex] != 0) {
                mNotificationManager.cancel(mNotifyIds[mNotifyIndex]);
            }
            mNotifyIds[mNotifyIndex] = mNotifyId++;

            // state 1 launches the app at once through launchApp; the notification is still
            // posted, but with no content intent.
            if (appInfo.state == 1) {
                launchApp(appInfo);
            }
            else {
                // Without a host activity there is no target class, so it returns before notify;
                // the slot has already been rotated and its older notification cancelled.
                if (mActivity == null) {
                    return;
                }
                Intent intent = new Intent(mContext, mActivity.getClass());
                intent.putExtra(IS_FROM_NOTIFICATION, true);
                intent.putExtra(IS_FROM_SDK_APPSTORE, true);
                intent.putExtra(PACKAGE_NAME, appInfo.pkgName);
                // The absolute path of the downloaded file travels as PACKAGE_PATH next to the
                // package name.
                intent.putExtra(PACKAGE_PATH, "" + downloadInfo.getFile().getAbsolutePath());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Using the notification ID as request code gives each slot its own PendingIntent;
                // FLAG_UPDATE_CURRENT replaces the extras when a slot is reused.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mNotifyIds[mNotifyIndex], intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
            }

            // DEFAULT_ALL turns on the default sound, vibration and lights.
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mNotificationManager.notify(mNotifyIds[mNotifyIndex], mBuilder.build());
        }
    }

    /**
     * 安装App
     *
     * @param installApkPath apk包路径，AppStore会进行文件存在性检查
     * @param appInfo        需要安装的应用信息
     */
    public void installApp(File installApkPath, AppInfo appInfo) {
        // Does nothing for a null or missing file. The pending install state is recorded before
        // any installer starts, so the package-added broadcast that follows can be matched in
        // updateComponentInfoIfNeeded.
        if (null != installApkPath && installApkPath.exists()) {
            SFLogN.info(TAG, "path = " + installApkPath.getAbsolutePath());
            //记录安装状态
            updateInstallInfoIfNeeded(appInfo);

            // On Marshmallow and older the plain VIEW intent is tried first, and the
            // ACTION_INSTALL_PACKAGE path below runs only if starting it throws; newer versions go
            // straight to the path below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                boolean installNormal = installBelowM(mContext, installApkPath);
                if (installNormal) {
                    return;
                }
            }

            Intent installApkIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            // Names this app's package as the installer of record.
            installApkIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, GarsadexCore.getContext().getPackageName());

            Uri uri = EMMUtils.getUriForFile(mContext, installApkPath);

            SFLogN.info(TAG, "uri = " + uri.toString());

            installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Only content URIs go through EMMUtils.grantUriPermission.
            if(uri != null && TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                EMMUtils.grantUriPermission(mContext, installApkIntent, uri);
            }

            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A failure to start the installer is only logged; a pending install state set above
            // stays until its five-minute timer clears it.
            try {
                mContext.startActivity(installApkIntent);
            } catch (Exception e) {
                SFLogN.error2(TAG, "Couldn't start Activity for intent", "", e);
            }
        }
    }

    /**
     * Static, so it works without the singleton. true only means startActivity accepted the
     * intent, not that the user finished the install; any exception returns false so installApp
     * can fall back.
     */
    public static boolean installBelowM(Context context, File installApkPath) {
        SFLogN.info(TAG, "installForM apkFile");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(EMMUtils.getUriForFile(context, installApkPath), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);

            return true;
        } catch (Exception e) {
            SFLogN.error2(TAG, "install apk " + installApkPath.getAbsolutePath() + " failed!", "Couldn't start Activity for intent", "will try other way to install apk", e);

            return false;
        }
    }
    /**
     * 若安装的是EasyConnect，更新其安装时间及安装标记
     */
    final void updateComponentInfoIfNeeded(Context context, String packageName) {
        // Runs for every package added or replaced broadcast; within this class the mark is only
        // set by updateInstallInfoIfNeeded, so an empty mark means no install from installApp is
        // pending.
        if (TextUtils.isEmpty(mInstallingECMark)) {
            return;
        }

        DataStorageManager dm = DataStorageManager.getInstance();

        if (EMMUtils.isEasyConnect(packageName)) {
            //由本应用安装，或正处于安装流程中，才记录安装信息
            if (EMMUtils.isInstallerPackageAWork(context) || mECInstalling) {
                // mECInstalling covers the case where the installer check fails but installApp
                // started this install within the last five minutes.
                SFLogN.info(TAG, "Update EC install Mark:" + mInstallingECMark);

                dm.updateComponentInstallTime(packageName);
                dm.updateComponentAppMark(packageName, mInstallingECMark);
                // A non-empty mark is set here only together with a new mTimer in
                // updateInstallInfoIfNeeded, so mTimer is assigned when this line runs.
                resetTimerTask();
            }

            // The mark is cleared for any matching package, recorded or not, so one pending mark
            // is consumed by at most one broadcast.
            resetComponentAppMark();

        }
    }

    /**
     * 若是EasyConnect，清除其安装时间及安装标记
     */
    final void clearComponentInfoIfNeeded(String packageName) {
        // Called on full removal; packages that isEasyConnect rejects leave storage untouched.
        if (EMMUtils.isEasyConnect(packageName)) {
            DataStorageManager.getInstance().clearComponentInstallTime(packageName);
            DataStorageManager.getInstance().clearComponentAppMark(packageName);
        }
    }

    /**
     * 重置安装标记
     */
    private void resetComponentAppMark() {
        mInstallingECMark = "";
    }

    /**
     * 安装完成后，关闭定时器并重置状态
     */
    final void resetTimerTask() {
        // Cancelling drops the pending five-minute reset; the mark itself is cleared separately by
        // resetComponentAppMark.
        mTimer.cancel();
        mECInstalling = false;
    }

    /**
     * 设置EasyConnect进入安装状态
     *
     * @param appInfo 应用信息
     */
    private void updateInstallInfoIfNeeded(AppInfo appInfo) {
        // Only packages accepted by EMMUtils.isEasyConnect enter the pending state; other installs
        // leave these fields untouched.
        if (null != appInfo) {
            //若为EasyConnect
            if (EMMUtils.isEasyConnect(appInfo.pkgName)) {
                //记录进入安装状态
                mECInstalling = true;
                mInstallingECMark = appInfo.appMark;
                //若五分钟后仍没有标记，重置
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        mECInstalling = false;
                        mInstallingECMark = "";
                        SFLogN.info(TAG, "reset timer task");
                    }
                };

                mTimer = new Timer("AppStoreTimer");
                // 1000 * 60 * 5 = 300000 ms, five minutes; each call creates a new Timer with its
                // own background thread.
                mTimer.schedule(task, 1000 * 60 * 5);
            }
        }
    }

    /**
     * Linear scan returning the first item whose pkgName equals the argument; null for empty input
     * or no match. The list is read without a null check, so the store must be started.
     */
    public AppInfo getAppInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            SFLogN.error(TAG, "getAppInfo failed.pkgname is:" + pkgName);
            return null;
        }
        AppInfo appInfo = null;
        List<AppListItem> appListItems = mAppList.beginRead();
        try {
            for (AppListItem item : appListItems) {
                if (pkgName.equals(item.appInfo.pkgName)) {
                    appInfo = item.appInfo;
                    break;
                }
            }
        } finally {
            mAppList.endRead();
        }
        return appInfo;
    }

    public AppInfo getInstalledAppInfo(String pkgName) {
        AppInfo appInfo = getAppInfo(pkgName);

        if (null == appInfo) {
            SFLogN.error(TAG, "getInstalledAppInfo failed to find appinfo for pkgname:" + pkgName);
            return null;
        }

        // States 1 and 2 both count as installed, the same pair checkAndInstallItem treats as
        // installed.
        if (1 == appInfo.state || 2 == appInfo.state) {
            return appInfo;
        }
        else {
            SFLogN.info(TAG, "getInstalledAppInfo state incorrect:" + appInfo.state);
            return null;
        }
    }

    public boolean checkAppAvailable(Context context, AppInfo app) {
        // Returns true when the package it depends on is missing: for appType 1, the secure
        // browser absent from the list or in neither state 1 nor 2; for others, no package info
        // from VpnUtils.getPackageInfo. Otherwise false.
        if (app.appType == 1) {
            AppListItem appListItem = mAppList.getSecureBrowser();
            if (appListItem == null) {
                //安全浏览器未发布
                return true;
            }

            int appInstallState = appListItem.appInfo.state;
            appListItem.downloadInfo.getState();

            if (appInstallState != 1 && appInstallState != 2) {
                //安全浏览器未安装
                return true;
            }
        }
        else if (VpnUtils.getPackageInfo(GarsadexCore.getContext(), app.pkgName, 0) == null) {
            //无法通过packageName查询到应用
            return true;
        }

        return false;
    }

    /**
     * 构建OAuth2请求所需的POST数据
     */
    private Bundle buildPostData(AppInfo appInfo) {
        // Any missing input gives an empty Bundle, never null; inputs are checked in the order
        // appInfo, ticket code, twfid, and the first missing one is logged.
        Bundle bundle = new Bundle();

        if (null == appInfo) {
            SFLogN.warn2(TAG, "buildPostData failed", "appInfo is null");
            return bundle;
        }

        String code = DataStorageManager.getInstance().getTicketCode();
        if (TextUtils.isEmpty(code)) {
            SFLogN.warn2(TAG, "buildPostData failed", "ticketCode is emtpy");
            return bundle;
        }

        String twfid = DataStorageManager.getInstance().getTwfid();
        if (TextUtils.isEmpty(twfid)) {
            SFLogN.warn2(TAG, "buildPostData failed", "twfid is emtpy");
            return bundle;
        }

        // h5HomeUrl and appId are stored as they are, null included.
        bundle.putString("code", code);
        bundle.putString("sessionid", twfid);
        bundle.putString("redirect_url", appInfo.h5HomeUrl);
        bundle.putString("storeappid", appInfo.appId);
        bundle.putString("request_type", "awork");
        return bundle;
    }

    /**
     * 根据appId获取应用图标，使用默认图标时返回默认的H5图标
     *
     * @param appid 应用ID
     */
    public Bitmap getAppIconById(String appid) {
        // The one-element array lets getIconBitmap report a fallback to the default icon; then
        // mDefaultH5AppIcon is returned instead of the generic bitmap. An unknown appId gives
        // null.
        boolean[] useDefaultImg = {false};

        AppListItem item = mAppList.getItemByAppId(appid);
        if (null == item) {
            return null;
        }
        AppInfo appInfo = item.appInfo;
        Bitmap h5AppIcon = mIconCache.getIconBitmap(appInfo.getHashKey(),
                appInfo.getAppIconUrl(),
                useDefaultImg, appInfo);
        return useDefaultImg[0] ? mDefaultH5AppIcon : h5AppIcon;
    }



    /**
     * 生成H5应用在安全浏览器中使用的TabId
     *
     * @param appInfo APP信息
     * @return TabId
     */
    private String getH5AppTabId(AppInfo appInfo) {
        // Tab id is the fixed prefix, then appId, then the MD5 hex of the home URL bytes, so two
        // apps with the same URL differ by appId and one app keeps the same id while its URL stays
        // the same. Missing input gives an empty string; a null appId would be concatenated as the
        // text null.
        if (null == appInfo) {
            SFLogN.error2(TAG, "getH5AppTabId failed", "appInfo is null");
            return "";
        }

        if (null == appInfo.h5HomeUrl) {
            SFLogN.error2(TAG, "getH5AppTabId failed", "appInfo.h5HomeUrl");
            return "";
        }

        return "garsadex_h5_" + appInfo.appId + VpnUtils.md5Hex(appInfo.h5HomeUrl.getBytes());
    }

    /**
     * Same Wi-Fi pass as checkAppUpdateOnWifi; with no list or no Wi-Fi it only logs.
     */
    public void pushAppListUpdated() {
        SFLogN.debug(TAG, "push app list is updated!");
        //AppList存在
        if (mAppList != null &&
                NetworkHelper.isWiFiConnected(mContext)) {

            List<AppListItem> appListItems = mAppList.beginRead();
            try {
                for (AppListItem item : appListItems) {
                    updateAppByWiFi(item);
                }
            } finally {
                mAppList.endRead();
            }
        }
        else {
            SFLogN.info(TAG, "not WiFi connection, not auto update");
        }
    }
    /**
     * 判断是否支持Wi-Fi下后台预下载
     *
     * @param listItem 正在比较的AppListItem
     */
    private boolean isAutoDownLoadApp(AppListItem listItem) {
        // Tests the bit with value 2 of distributeSettings: 3 (binary 11) gives 2 & 3 = 2, so
        // pre-download is on; 5 (binary 101) gives 0, so it is off. A null item is false.
        if (null == listItem) {
            return false;
        }

        //判断预下载是否支持
        return (2 & listItem.appInfo.distributeSettings) != 0;
    }

    /**
     * 判断是否需要下载：未安装且本地不存在apk包
     *
     * @param listItem 正在比较的AppListItem
     */
    private boolean isAppNeedUpdate(AppListItem listItem) {
        if (null == listItem) {
            return false;
        }

        // Only state 1 counts as installed here, so an item in state 2 can still be
        // pre-downloaded. Example: state 0 with no apk file gives true; state 0 with the file
        // present gives false.
        boolean isInstalled = listItem.appInfo.state == 1;
        String filePath = AppDownloader.makeFileName(listItem.appInfo);
        boolean isFileMissed = !AppDownloader.isAPKFileExists(filePath);

        return !isInstalled && isFileMissed;
    }

    /**
     * Wi-Fi更新检查主方法
     * 若在Wi-Fi环境下，AppList数据存在，则进行是否需要预下载的检查
     */
    private void checkAppUpdateOnWifi() {
        SFLogN.info(TAG, "checkAppUpdateOnWifi");

        // The null check covers the window after stopService; the Wi-Fi test is made against the
        // current connection rather than the event that triggered it.
        if (mAppList != null &&
                NetworkHelper.isWiFiConnected(mContext)) {
            List<AppListItem> appListItems = mAppList.beginRead();

            try {
                for (AppListItem item : appListItems) {
                    updateAppByWiFi(item);
                }
            } finally {
                mAppList.endRead();
            }
        }
    }

    /**
     * 判断当前AppListItem是否需要在Wi-Fi下预下载，需要则开始下载
     *
     * @param listItem 待检查的AppListItem
     */
    private void updateAppByWiFi(AppListItem listItem) {
        if (null == listItem) {
            return;
        }

        // Auth status is read again for each item; pre-download runs only after primary auth or
        // full auth.
        SFAuthStatus sfAuthStatus = DataStorageManager.getInstance().getAuthStatus();
        SFLogN.info(TAG, "SFAuthStatus:" + sfAuthStatus.intValue());

        //只有主认证成功或者认证完成，才能进行预下载分发
        if (sfAuthStatus == SFAuthStatus.AuthStatusPrimaryAuthOK
                || sfAuthStatus == SFAuthStatus.AuthStatusAuthOk) {
            //若是预下载且未安装，不存在本地apk包，再次请求下载
            if (isAutoDownLoadApp(listItem) && isAppNeedUpdate(listItem) && !listItem.appInfo.isDisable()) {
                //下载状态为2时先重置下载信息
                int downloadState = listItem.downloadInfo.getState();
                // A DOWNLOADED item reaching here has no apk on disk, as isAppNeedUpdate checked,
                // so its download info is reset before startDownload; the last argument is true
                // here, false in checkAndInstallItem.
                if (DownloadInfo.STATE_DOWNLOADED == downloadState) {
                    listItem.downloadInfo.reset();
                }

                //开始下载
                mAppDownloader.startDownload(listItem.downloadInfo, listItem.appInfo, true);

            }
        }
        else {
            SFLogN.warn2(TAG, "updateAppByWiFi failed!", "vpn not loggedIn, not updateAppByWiFi");
        }
    }

    /**
     * 根据appId获取应用名称，H5应用返回安全浏览器的名称
     */
    public String getAppNameByAppId(String appId) {
        // Each missing step returns null and logs; for appType 1 the name comes from the secure
        // browser's own list entry, not from the H5 app.
        if (TextUtils.isEmpty(appId)) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "appId is null");
            return null;
        }

        AppList appList = getAppList();

        if (null == appList) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "mAppList is null");
            return null;
        }

        AppListItem item = appList.getItemByAppId(appId);
        if (null == item) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "item is null,appId: " + appId);
            return null;
        }

        AppInfo appInfo = item.appInfo;

        if (null == appInfo) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "appInfo is null,appId: " + appId);
            return null;
        }

        // The browser is looked up by package in the same list; if the list lacks it, the H5 app
        // gets no name here.
        if (appInfo.appType == 1) {
            AppListItem chrome = appList.getItemByPkg("com.garsadex.chrome");
            if (chrome == null) {
                SFLogN.warn2(TAG, "getPackageNameByAppId failed", "app is h5 app ,but chrome not in appstore" + appId);
                return null;
            }

            AppInfo chromeInfo = chrome.appInfo;
            if (chromeInfo == null) {
                SFLogN.warn2(TAG, "getPackageNameByAppId failed", "app is h5 app ,but chromInfo is null" + appId);
                return null;
            }

            return chromeInfo.appName;
        }

        return appInfo.appName;
    }

    /**
     * 根据AppId查询App的PackageName
     *
     * @param appId 应用的AppId
     * @return AppId对应的PkgName，H5应用返回安全浏览器的包名
     */
    public String getPackageNameByAppId(String appId) {
        // appType 1 maps to the secure browser package without checking that the browser is listed
        // or installed.
        if (TextUtils.isEmpty(appId)) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "appId is null");
            return null;
        }

        AppList appList = getAppList();

        if (null == appList) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "mAppList is null");
            return null;
        }

        AppListItem item = appList.getItemByAppId(appId);
        if (null == item) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "item is null,appId: " + appId);
            return null;
        }

        AppInfo appInfo = item.appInfo;

        if (null == appInfo) {
            SFLogN.warn2(TAG, "getPackageNameByAppId failed", "appInfo is null,appId: " + appId);
            return null;
        }

        if (appInfo.appType == 1) {
            return "com.garsadex.chrome";
        }

        return appInfo.pkgName;
    }

    /**
     * 根据PackageName查询应用的ssoId
     *
     * @param packageName 应用包名
     * @return ssoId，查询不到时返回空字符串
     */
    public String getAppIdByPackageName(String packageName) {
        // Returns the item's ssoId, not its appId; every failure gives an empty string. An empty
        // in-memory list is first filled from stored XML, the same lazy load as initAppListData.
        if (TextUtils.isEmpty(packageName)) {
            SFLogN.warn2(TAG, "getAppIdByPackageName return emtpy", "packageName is empty: " + packageName);
            return "";
        }
        // After stopService mAppList is null, this block is skipped, and the next check returns
        // empty.
        if (mAppList != null && mAppList.isEmpty()) {
            String applist = DataStorageManager.getInstance().getAppList();
            if (TextUtils.isEmpty(applist)) {
                SFLogN.warn2(TAG, "getAppIdByPackageName return emtpy", "applist is empty");
                return "";
            }
            SFLogN.debug(TAG, "applist: " + applist);
            AppStore.getInstance().getAppList().parseAppList(applist);
        }
        if (mAppList == null || mAppList.isEmpty()) {
            SFLogN.warn2(TAG, "getAppIdByPackageName return emtpy", "mAppList is null or empty");
            return "";
        }
        AppListItem item = mAppList.getItemByPkg(packageName);

        if (null == item) {
            SFLogN.warn2(TAG, "getAppIdByPackageName return emtpy", "packageName is not exist in applist: " + packageName);
            return "";
        }
        return item.appInfo.ssoId;
    }

    /**
     * 根据AppId获取要启动的App的intent
     *
     * @param appId 应用ID
     * @return 启动Intent，失败返回null
     */
    public Intent getAppLaunchIntent(String appId) {
        // Always NORMAL mode, so H5 and OAuth2 intents include the tab extras; the result may
        // still be null when getLaunchIntent finds no launcher.
        if (TextUtils.isEmpty(appId)) {
            SFLogN.warn2(TAG, "getAppLaunchIntent failed", "appId is null");
            return null;
        }

        if (null == mAppList) {
            SFLogN.warn2(TAG, "getAppLaunchIntent failed", "mAppList is null");
            return null;
        }

        AppListItem item = mAppList.getItemByAppId(appId);
        if (null == item) {
            SFLogN.warn2(TAG, "getAppLaunchIntent failed", "item is null,appId: " + appId);
            return null;
        }

        AppInfo appInfo = item.appInfo;

        if (null == appInfo) {
            SFLogN.warn2(TAG, "getAppLaunchIntent failed", "appInfo is null,appId: " + appId);
            return null;
        }

        return getLaunchIntent(appInfo, AppLaunchMode.NORMAL);
    }

    /**
     * 获取应用的OAuth2信息
     */
    public OAuth2Info getOAuth2Info(String appId) {
        // Failures give a default-constructed OAuth2Info, not null. The redirect URL is the stored
        // global_host_domain plus the fixed token path; unlike getLaunchIntent, an empty domain is
        // not rejected and yields just the path.
        AppList appList = getAppList();
        if (appList == null) {
            SFLogN.warn2(TAG, "getOAuth2Info failed", "appList is null");
            return new OAuth2Info();
        }

        AppListItem appListItem = appList.getItemByAppId(appId);
        if (appListItem == null) {
            SFLogN.warn2(TAG, "getOAuth2Info failed", "getItemByAppId return null,appId: " + appId);
            return new OAuth2Info();
        }
        AppInfo appInfo = appListItem.appInfo;
        boolean enable_oauth2_sso = appInfo.enableOauth2Sso;
        Bundle post_data = buildPostData(appInfo);
        String globalDomain = DataStorageManager.getInstance().getGlobalValue("global_host_domain");
        String redirect_url = globalDomain + "/por/get_access_token.csp";

        return new OAuth2Info(enable_oauth2_sso, redirect_url, post_data);
    }

    /**
     * 根据应用类型构造启动Intent
     */
    private Intent getLaunchIntent(AppInfo appInfo, AppLaunchMode launchMode) {
        // enableOauth2Sso is checked before appType, so an OAuth2 app opens the token URL with
        // post data even when it is also appType 1. Both browser branches add the tab id and
        // bring-to-front extras unless in SSO_RECORDING mode, and use SINGLE_TOP plus CLEAR_TOP
        // with mSecureBrowserSelector.
        Intent intent;
        if (appInfo.enableOauth2Sso) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (launchMode != AppLaunchMode.SSO_RECORDING) {
                intent.putExtra("com.android.browser.application_id", getH5AppTabId(appInfo));
                intent.putExtra("extra_bring_to_front_if_can", true);
            }

            String globalDomain = DataStorageManager.getInstance().getGlobalValue("global_host_domain");
            // Without a domain the intent comes back with only action, category and extras: no
            // data, post data or selector.
            if (TextUtils.isEmpty(globalDomain)) {
                SFLogN.error2(TAG, "getLaunchIntent failed", "globalDomain is empty");
                return intent;
            }

            intent.setData(Uri.parse(globalDomain + "/por/get_access_token.csp"));
            intent.putExtra("h5_oauth2_post_data", buildPostData(appInfo));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setSelector(mSecureBrowserSelector);
        }
        else if (appInfo.appType == 1) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if (launchMode != AppLaunchMode.SSO_RECORDING) {
                intent.putExtra("com.android.browser.application_id", getH5AppTabId(appInfo));
                intent.putExtra("extra_bring_to_front_if_can", true);
            }
            intent.setData(Uri.parse(appInfo.h5HomeUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setSelector(mSecureBrowserSelector);
        }
        else {
            // Native apps start from the package's launcher intent; the host listener may replace
            // or adjust it, and a null from either step means the app cannot be launched.
            intent = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.pkgName);

            if (mSyncCustomerAppsListener != null) {
                intent = mSyncCustomerAppsListener.getLaunchIntent(intent, appInfo);
            }

            //尝试启动的应用不存在
            if (null == intent) {
                SFLogN.warn(TAG, "cannot get LaunchIntent for " + appInfo.appName);
                return null;
            }
        }
        return intent;
    }

    /**
     * Normal launch with no source bounds.
     */
    public boolean launchApp(AppInfo appInfo) {
        return launchApp(appInfo, AppLaunchMode.NORMAL, null);
    }

    /**
     * 启动App
     *
     * @return  返回true表示app已尝试启动
     */
    public boolean launchApp(AppInfo appInfo, AppLaunchMode launchMode, Rect rect) {
        // Returns false without starting anything when no host activity is set, or when
        // processIfNotLaunchable has already told the user why the app cannot start.
        if (null == mActivity) {
            return false;
        }
        if (processIfNotLaunchable(mActivity, appInfo)) {
            return false;
        }

        String packageName = appInfo.pkgName;
        try {
            //获取启动信息
            Intent intent = getLaunchIntent(appInfo, launchMode);
            // SSO_RECORDING wraps the real intent in an explicit one to SSOVerifyActivity of the
            // target package, the secure browser for appType 1; the ssoId and the wrapped intent
            // travel as extras.
            if (launchMode == AppLaunchMode.SSO_RECORDING) {
                Intent recordIntent = new Intent();
                String pkgName = appInfo.appType == 1 ? "com.garsadex.chrome" : packageName;
                recordIntent.setClassName(pkgName, "com.garsadex.sso.SSOVerifyActivity");
                recordIntent.putExtra("com.garsadex.easyapp.extra_app_id", appInfo.ssoId);
                recordIntent.putExtra("com.garsadex.easyapp.extra_target_intent", intent);
                intent = recordIntent;
            }

            if (appInfo.appType == 1) { //安全浏览器启动前加标记
                // The cancel-update flag is added only when AppListUtil.isInjectBelowM768R1B5
                // accepts the installed browser; the launched app is also handed to the host as a
                // one-item recommend list with UI callback.
                if (AppListUtil.isInjectBelowM768R1B5(getActivity().getPackageManager(), "com.garsadex.chrome")) {
                    intent.putExtra("com.garsadex.action.SAPP_UPDATE_CANCEL", LAUNCHER_USER_CANCEL_UPDATE);
                }

                List<AppInfo> recommendLists = new ArrayList<>();
                recommendLists.add(appInfo);
                if (mSyncCustomerAppsListener != null) {
                    mSyncCustomerAppsListener.updateRecommendAppList(recommendLists, null, true);
                }
            }

            // rect may be null, which leaves the intent without source bounds.
            intent.setSourceBounds(rect);

            // NEW_TASK because mContext is not an activity; any exception, such as no matching
            // activity, is logged and returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            SFLogN.error(TAG, "launch failed: " + appInfo, e);
            return false;
        }

        return true;
    }

    /**
     * @param listener 将注册回调添加至list
     */
    public void registerUpdateBadgeNumberListener(UpdateBadgeNumberListener listener) {
        // Null is ignored; a listener added twice is stored twice and called twice per update.
        if (null != listener) {
            mUpdateBadgeNumberListenerList.add(listener);
        }
    }

    /**
     * @param listener 删除注册回调
     */
    public void unregisterUpdateBadgeNumberListener(UpdateBadgeNumberListener listener) {
        if (null != listener) {
            mUpdateBadgeNumberListenerList.remove(listener);
        }
    }

    /**
     * 通知所有监听者更新角标数字
     *
     * @param number 角标数字
     */
    public void updateBadgeNumber(int number) {
        // Returns early only when there are no listeners and number is negative; otherwise each
        // listener receives number in registration order, negative values included.
        if (mUpdateBadgeNumberListenerList.isEmpty() && number < 0) {
            return;
        }

        // Removing a listener from inside its own callback would make this iterator throw
        // ConcurrentModificationException.
        Iterator<UpdateBadgeNumberListener> iterator = mUpdateBadgeNumberListenerList.iterator();
        while (iterator.hasNext()) {
            UpdateBadgeNumberListener callback = iterator.next();
            callback.updateBadgeNumber(number);
        }
    }

    /**
     * H5应用需要安全浏览器才能启动，不可启动时给出提示
     *
     * @return true表示当前不可启动
     */
    public boolean processIfNotLaunchable(Context context, AppInfo appInfo) {
        // Non-H5 apps return false at once. For appType 1 it returns true after telling the user
        // when the app is disabled, the secure browser is not in the list, or the browser is in
        // neither state 1 nor 2; only an installed browser lets the launch go on.
        SFLogN.info(TAG, "info.appType = " + appInfo.appType);
        //非H5
        if (appInfo.appType != 1) {
            return false;
        }


        //判断当前App是否可以启动，不可启动时提示安装安全浏览器
        if (appInfo.isDisable()) {
            Toast.makeText(mContext,
                    R.string.need_reinject_app,
                    Toast.LENGTH_LONG).show();
            return true;
        }

        AppList appList = getAppList();
        AppListItem appListItem = appList.getSecureBrowser();
        if (appListItem == null) {
            //查询不到安全浏览器，尚未发布
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
            // Dialogs are built on the context argument, which must be able to show a dialog;
            // toasts use mContext.
            builder.setTitle(R.string.tip)
                    .setMessage(R.string.appstore_secure_browser_not_publish)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭对话框
                            dialog.dismiss();
                        }
                    }).create().show();
            return true;
        }

        int appInstallState = appListItem.appInfo.state;
        int downloadState = appListItem.downloadInfo.getState();

        if (appInstallState != 1 && appInstallState != 2) {
            // A browser download already running only shows a toast, so no second download is
            // offered.
            if (downloadState == DownloadInfo.STATE_DOWNLOADING) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.appstore_item_is_downloading, appListItem.appInfo.appName),
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // The OK handler reads the secure browser item from the list when pressed, not the
            // appListItem captured here.
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);

            builder.setTitle(R.string.tip)
                    .setMessage(R.string.appstore_secure_browser_not_installed)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消，不做处理
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //下载并安装安全浏览器
                            checkAndInstallItem(getAppList().getSecureBrowser());
                        }
                    }).create().show();
            return true;
        }

        return false;
    }

    /**
     * For one item: disabled apps get a toast, states 1 and 2 are left alone, and otherwise the
     * download state chooses between reporting a running download, installing the finished apk, or
     * starting a user download.
     */
    public void checkAndInstallItem(AppListItem item) {
        if (item == null) {
            SFLogN.warn(TAG, "item is null");
            return;
        }

        AppInfo appInfo = item.appInfo;
        if (appInfo.isDisable()) {
            Toast.makeText(mContext, R.string.need_reinject_app, Toast.LENGTH_LONG).show();
            return;
        }

        int appInstallState = appInfo.state;

        switch (appInstallState) {
            case 1:
            case 2:
                SFLogN.warn(TAG, "item " + appInfo.appName + " installed");
                return;
        }

        // 先同步一下状态，保证一个APP只进行一次下载
        item.downloadInfo.updateState();
        int downloadState = item.downloadInfo.getState();
        // Any state other than DOWNLOADING or DOWNLOADED, such as STATE_NONE, falls through to a
        // fresh download below.
        switch (downloadState) {
            case DownloadInfo.STATE_DOWNLOADING:
                SFLogN.warn(TAG, "item " + appInfo.appName + " downloading");
                Toast.makeText(mContext,
                        mContext.getString(R.string.appstore_item_start_download, item.appInfo.appName),
                        Toast.LENGTH_SHORT).show();
                return;
            // installApp checks the file itself; a missing file makes this return with nothing
            // shown.
            case DownloadInfo.STATE_DOWNLOADED:
                SFLogN.info(TAG, "item downloaded, install it");
                File apkFilePath = AppDownloader.getFilePath(appInfo);
                installApp(apkFilePath, appInfo);
                return;
        }

        SFLogN.warn(TAG, "item " + appInfo.appName + " start download");
        Toast.makeText(mContext,
                mContext.getString(R.string.appstore_item_start_download, item.appInfo.appName),
                Toast.LENGTH_SHORT).show();
        // Last argument false, unlike the pre-download call in updateAppByWiFi.
        mAppDownloader.startDownload(item.downloadInfo, item.appInfo, false);
    }

    /**
     * 删除已存在的apk安装包
     *
     * @param appInfo 应用信息
     */
    public void deleteApkFile(AppInfo appInfo) {
        // The existence test uses makeFileName and the delete uses getFilePath, both derived from
        // the same AppInfo; a failed delete is only logged.
        if (AppDownloader.isAPKFileExists(AppDownloader.makeFileName(appInfo))) {
            SFLogN.info(TAG, "error APK file exists, need to be removed!");
            File apkFile = AppDownloader.getFilePath(appInfo);
            if (apkFile != null && apkFile.exists()) {
                SFLogN.info(TAG, "deleteApkFile " + apkFile.getAbsolutePath());
                if (!apkFile.delete()) {
                    SFLogN.warn(TAG, "delete apk file fail");
                }
            }
        }
    }

    /**
     * 卸载指定包名的应用
     *
     * @param pkg 应用包名
     */
    public void unInstallApp(String pkg) {

        // Starts the system uninstall screen only for packages the package manager knows; a
        // failure to start is ignored and no result is reported back.
        if (checkApplication(pkg)) {
            Uri uri = Uri.parse("package:" + pkg);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept; a null or empty
     * name is false.
     */
    public boolean checkApplication(String packageName) {
        if (null == packageName || "".equals(packageName))
            return false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            SFLogN.error(TAG, "delete apk file fail", e);

            return false;
        }
    }

    /**
     * 获取白名单应用列表
     *
     * @return 包名列表
     */
    public List<String> getWhiteAppList() {
        // Collects listed package names accepted by AppListUtil.isSecureApp, skipping empty names,
        // then adds at most one client package: the phone package when its signature check passes,
        // otherwise the tablet package if its check passes. Needs a started store.
        List<String> result = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();

        List<AppListItem> appListItems = mAppList.beginRead();
        try {
            for (AppListItem appListItem : appListItems) {
                String pkgName = appListItem.appInfo.pkgName;

                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }

                boolean isInstalledSecureBrowser = AppListUtil.isSecureApp(pm, pkgName);

                if (isInstalledSecureBrowser) {
                    result.add(pkgName);

                }
            }
        } finally {
            mAppList.endRead();
        }


        boolean ecPhone = EMMUtils.checkSignatures(mContext.getPackageManager(), EMMUtils.EC_PHONE_PACKAGE);


        if (ecPhone) {
            result.add(EMMUtils.EC_PHONE_PACKAGE);
        } else {
            boolean ecTablet = EMMUtils.checkSignatures(mContext.getPackageManager(), EMMUtils.EC_TABLET_PACKAGE);

            if (ecTablet) {
                result.add(EMMUtils.EC_TABLET_PACKAGE);
            }
        }


        return result;
    }

    /**
     * 角标数字更新监听
     */
    public interface UpdateBadgeNumberListener {
        /**
         * Receives the value given to AppStore.updateBadgeNumber.
         */
        void updateBadgeNumber(int number);
    }

    /**
     * 上报应用变化的接口
     */
    public interface ReportAppsListener {
        /**
         * changeType is TYPE_INSTALLED or TYPE_UNINSTALLED in the calls made here.
         */
        void reportApps(String pkgName, int changeType);
    }

    /**
     * 自定义终端AppList数据同步
     */
    public interface SyncCustomerAppsListener {
        /**
         * Calls here pass null, except mRemoteAppListDataUpdatedReceiver, which forwards the
         * AppInfo from its intent extra.
         */
        void syncCustomerApps(AppInfo appInfo);

        /**
         * noShowAppInfos is null in every call made here.
         */
        void updateRecommendAppList(List<AppInfo> appInfos,
                                    List<AppInfo> noShowAppInfos,
                                    boolean isNeedUiCallback);

        /**
         * Receives the package manager's launcher intent, possibly null, and returns the intent to
         * start; null means the app cannot be launched.
         */
        Intent getLaunchIntent(Intent intent, AppInfo appInfo);
    }

    /**
     * 远程AppStore，数据缓存更新后的广播接收器
     */
    public BroadcastReceiver mRemoteAppListDataUpdatedReceiver = new BroadcastReceiver() {

        /**
         * 收到更新的数据之后，重新解析
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SFLogN.info(TAG, "mRemoteAppListDataUpdatedReceiver...");
             // initAppListData parses only when the in-memory list is empty, so a receiver whose
             // list is already loaded keeps it.
             initAppListData();

            if (null != mSyncCustomerAppsListener) {
                // getSerializableExtra gives null when the extra is absent, as in broadcasts from
                // notifyRemoteAppListDataChanged, and casting null succeeds.
                AppInfo appInfo = (AppInfo) intent.getSerializableExtra("appInfo");
                mSyncCustomerAppsListener.syncCustomerApps(appInfo);
            }

        }
    };

    /**
     * 通知远程AppStore用，注册广播接收器，分发AppList变化事件
     */
    private void registerRemoteAppListDataUpdatedReceiver(Context context) {

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_APPLIST_UPDATED);

        // Senders must hold PERMISSION_APPLIST_UPDATED; the null handler delivers onReceive on the
        // main thread.
        context.registerReceiver(mRemoteAppListDataUpdatedReceiver, intentFilter, PERMISSION_APPLIST_UPDATED, null);

        SFLogN.info(TAG, "registerRemoteAppListDataUpdatedReceiver...");
        return;
    }

    /**
     * 通知远程AppStore用，注销广播接收器
     */
    private void unRegisterRemoteAppListDataUpdatedReceiver(Context context) {
        SFLogN.info(TAG, "unRegisterRemoteAppListDataUpdatedReceiver...");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow registerRemoteAppListDataUpdatedReceiver.
        if (null != mRemoteAppListDataUpdatedReceiver) {
            context.unregisterReceiver(mRemoteAppListDataUpdatedReceiver);
        }
    }

    /**
     * 当有变化时，通知远程AppStore同步数据
     */
    public void notifyRemoteAppListDataChanged() {
        final Intent notifyDataChangedIntent = new Intent(ACTION_APPLIST_UPDATED);
        SFLogN.info(TAG, "notifyRemoteAppListDataChanged...");
        // Only receivers holding PERMISSION_APPLIST_UPDATED get it; a process that registered
        // mRemoteAppListDataUpdatedReceiver receives its own broadcast too.
        mContext.sendBroadcast(notifyDataChangedIntent, PERMISSION_APPLIST_UPDATED);
    }

    /**
     * 应用安装、替换、卸载的广播接收器
     */
    public final BroadcastReceiver mPackageChangeReceiver = new PackageChangeReceiver(this);

    /**
     * Added or replaced packages may record a pending install and are reported as installed; fully
     * removed ones clear stored records and are reported as uninstalled; every broadcast with
     * data, plain removals included, ends with a null sync.
     */
    public final BroadcastReceiver mAppChangeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            SFLogN.info(TAG, "EventReceiver...");

            Uri oneUri = intent.getData();
            if (oneUri == null) {
                return;
            }
            // For a package: URI the scheme-specific part is the bare package name.
            String packageName = oneUri.getSchemeSpecificPart();

            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                //记录安装信息
                updateComponentInfoIfNeeded(context, packageName);

                if (mReportAppsListener != null) {
                    mReportAppsListener.reportApps(packageName, TYPE_INSTALLED);
                }
            } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                //清除安装信息
                clearComponentInfoIfNeeded(packageName);

                if (mReportAppsListener != null) {
                    mReportAppsListener.reportApps(packageName, TYPE_UNINSTALLED);
                }
            }

            if (mSyncCustomerAppsListener != null) {
                mSyncCustomerAppsListener.syncCustomerApps(null);
            }
        }
    };
}
