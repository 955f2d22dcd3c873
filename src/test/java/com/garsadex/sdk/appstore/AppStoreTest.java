package com.garsadex.sdk.appstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.NetworkMonitor;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFSDKMode;
import com.mirario.superapp.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import libemmsdk.AppFileServer;
import libemmsdk.ShadowAppStore;
import libemmsdk.ShadowMobileSecurity;
import libemmsdk.ShadowNativeStorage;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    private static final String MARK = "M7.6.8R1B5";
    private final List<String> events = new ArrayList<>();
    private Application app;
    private AppFileServer server;
    private byte[] apk;
    private AppStore store;
    private Object listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowNativeStorage.reset();
        ShadowAppStore.reset();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        GarsadexCore.getInstance().initialized = false;
        GarsadexCore.init2(app);
        NetworkMonitor.getInstance().receiver = null;
        NetworkMonitor.getInstance().initialize(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AppFileServer();
        try (InputStream in = getClass().getResourceAsStream("/appstore-demo.apk")) {
            apk = in.readAllBytes();
        }
        SFMobileSecuritySDK.getInstance().initSDK(app, SFSDKMode.MODE_VPN, 0, null);
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://vpn.example.com", "alice", "Alice@2024");
        ShadowLooper.idleMainLooper();
        store = restart();
    }

    @After
    public void tearDown() throws Exception {
        AppStore.APK_DOWNLOAD_TASK_EXECUTOR.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        server.close();
    }

    /** A new process over the same storage: a new AppStore. */
    private AppStore restart() {
        ReflectionHelpers.setStaticField(AppStore.InstanceHolder.class, "INSTANCE", ReflectionHelpers.callConstructor(AppStore.class));
        return AppStore.getInstance();
    }

    private static Map<String, String> app(String id, String name, String pkg, int type, String... more) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("package", pkg);
        m.put("type", "" + type);
        m.put("sso_id", "sso-" + id);
        m.put("mark", MARK);
        for (int i = 0; i < more.length; i += 2) {
            m.put(more[i], more[i + 1]);
        }
        return m;
    }

    private void install(String pkg, String mark) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("com.garsadex.easyapp.version", mark);
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void recordDownloads() {
        AppDownloader.DownloadEventListener l = new AppDownloader.DownloadEventListener() {
            public void onDownloadCompleted(AppDownloader.DownloadInfo d, AppInfo a) { events.add("done"); }
            public void onDownloadFailed(AppDownloader.DownloadInfo d, AppInfo a) { events.add("failed"); }
            public void onProgressUpdate(AppDownloader.DownloadInfo d, AppInfo a) { events.add(d.getRecvedBytes() + "/" + d.getTotalBytes()); }
        };
        store.getAppDownloader().registerDownloadEventListener(l);
        listener = l;
    }

    private int registered(BroadcastReceiver receiver) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.broadcastReceiver == receiver ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startsOnceStopsAndStartsAgainFromTheStoredList() {
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0));
        store.startService();
        store.startService();
        assertEquals(1, registered(store.mPackageChangeReceiver));
        assertTrue(store.getAppList().isEmpty());
        assertTrue(store.requestAppList());

        store.stopService();
        assertEquals(0, registered(store.mPackageChangeReceiver));
        assertNull(store.getAppList());
        assertEquals("", store.getAppIdByPackageName("com.example.mail"));

        store.startService();
        assertEquals(1, registered(store.mPackageChangeReceiver));
        assertEquals("Mail", store.getAppList().getItemByAppId("1").appInfo.appName);
        assertEquals("sso-1", store.getAppIdByPackageName("com.example.mail"));
    }

    @Test
    public void signOutEndsTheAppListOfTheSession() {
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0));
        store.startService();
        assertTrue(store.requestAppList());
        SFMobileSecuritySDK.getInstance().logout();
        ShadowLooper.idleMainLooper();
        assertFalse(store.requestAppList());
    }

    @Test
    public void appListIsFetchedForTheSignedInAccountAndQueried() throws Exception {
        install("com.example.mail", MARK);
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "distribute", "8"));
        ShadowAppStore.deploy("alice", app("2", "Browser", "com.garsadex.chrome", 3));
        ShadowAppStore.deploy("alice", app("3", "Portal", "", 1, "h5_url", "https://portal.example.com", "settings", "512"));
        ShadowAppStore.deploy("bob", app("4", "Payroll", "com.example.pay", 0));
        store.startService();
        assertTrue(store.requestAppList());

        AppList list = store.getAppList();
        assertEquals(3, list.size());
        AppList.AppListItem mail = list.getItemByAppId("1");
        assertSame(mail, list.getItemByPkg("com.example.mail"));
        assertSame(mail, list.getItemBySsoId("sso-1"));
        assertEquals("2", list.getSecureBrowser().appInfo.appId);
        assertEquals(Arrays.asList(mail, list.getItemByAppId("3")), list.getInstallAppList());
        assertEquals("com.garsadex.chrome", store.getPackageNameByAppId("3"));
        assertNull(store.getAppIconById("9"));
        assertArrayEquals(new String[] {"sso-1", "sso-3"}, ShadowAppStore.whiteList());
        assertTrue(AppStoreUtils.isPersonalAreaRecommended(list.getItemByAppId("3").appInfo));
        assertFalse(AppStoreUtils.isEmmRecommendApp("1"));

        // the user dismisses Mail's recommendation; after a restart with Mail gone it stays dismissed
        list.addBadRecommendAppList("com.example.mail");
        shadowOf(app.getPackageManager()).deletePackage("com.example.mail");
        store = restart();
        store.startService();
        assertEquals(2, store.getAppList().getRecommendInfoById("1").getRecommendState());
        assertFalse(AppStoreUtils.isEmmRecommendApp("1"));
    }

    @Test
    public void apkDownloadResumesAfterACutAndIsCheckedByMd5() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "url", server.put("mail.apk", apk), "md5", md5));
        store.startService();
        store.requestAppList();
        recordDownloads();
        AppList.AppListItem mail = store.getAppList().getItemByAppId("1");
        int half = apk.length / 2;

        server.cutAfter(half);
        store.checkAndInstallItem(mail);
        await(() -> events.contains("failed"));
        assertEquals("Mail 下载失败", ShadowToast.getTextOfLatestToast());
        File temp = new File(AppDownloader.getDownloadDir(), AppDownloader.makeTempFileName(mail.appInfo));
        assertEquals(half, temp.length());

        events.clear();
        store.checkAndInstallItem(mail);
        await(() -> events.contains("done"));
        assertEquals(Arrays.asList("/mail.apk bytes=0-", "/mail.apk bytes=" + half + "-"), server.requests);
        assertEquals(apk.length, mail.downloadInfo.getTotalBytes());
        assertTrue(events.size() > 1 && events.get(events.size() - 1).equals("done"));
        assertFalse(temp.exists());
        assertArrayEquals(apk, Files.readAllBytes(AppDownloader.getFilePath(mail.appInfo).toPath()));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadWithAWrongDigestIsRejected() throws Exception {
        String url = server.put("mail.apk", apk);
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "url", url, "md5", "0123456789abcdef0123456789abcdef"));
        store.startService();
        store.requestAppList();
        recordDownloads();
        AppList.AppListItem mail = store.getAppList().getItemByAppId("1");

        store.checkAndInstallItem(mail);
        await(() -> events.contains("failed"));
        assertEquals(AppDownloader.DownloadInfo.STATE_DOWNLOAD_FAILED, mail.downloadInfo.getState());
        assertFalse(AppDownloader.getFilePath(mail.appInfo).exists());
        assertFalse(new File(AppDownloader.getDownloadDir(), AppDownloader.makeTempFileName(mail.appInfo)).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushedAppsMergeWithTheListByAppIdAndMark() throws Exception {
        install("com.example.mail", MARK);
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0));
        ShadowAppStore.deploy("alice", app("2", "Docs", "com.example.docs", 0));
        store.startService();
        store.requestAppList();
        AppList list = store.getAppList();
        List<AppInfo> push = new ArrayList<>();
        for (String[] a : new String[][] {{"1", "M7.6.8R1B6"}, {"1", "M7.6.8R1B7"}, {"3", MARK}}) {
            AppInfo info = new AppInfo();
            info.appId = a[0];
            info.appMark = a[1];
            info.pkgName = "com.example.app" + a[0];
            push.add(info);
        }
        list.updatePushAppList(push);
        assertEquals(4, list.size());
        assertEquals("Docs", list.getItemByAppId("2").appInfo.appName);
        list.addBadRecommendAppList("com.example.app3");
    }

    @Test
    public void formerlyUnsafeAppIsInstalledWhenNoHostActivityIsSet() throws Exception {
        install("com.example.mail", "");
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "url", server.put("mail.apk", apk)));
        store.startService();
        store.requestAppList();
        AppList.AppListItem mail = store.getAppList().getItemByAppId("1");
        store.getAppDownloader().startDownload(mail.downloadInfo, mail.appInfo, false);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void installsLaunchesAndUninstalls() throws Exception {
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0));
        store.setActivity(host);
        store.startService();
        store.requestAppList();
        AppInfo mail = store.getAppList().getItemByAppId("1").appInfo;
        AppDownloader.getDownloadDir();
        File file = AppDownloader.getFilePath(mail);
        Files.write(file.toPath(), apk);

        store.installApp(file, mail);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.mirario.superapp.appstore.fileprovider", install.getData().getAuthority());
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Mail8R1B5.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        install("com.example.mail", MARK);
        assertTrue(store.launchApp(mail));
        assertEquals("com.example.mail.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        store.unInstallApp("com.example.mail");
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.mail", delete.getDataString());
        store.unInstallApp("com.example.absent");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void h5AppNeedsThePublishedAndInstalledSecureBrowser() throws Exception {
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowAppStore.deploy("alice", app("3", "Portal", "", 1, "h5_url", "https://portal.example.com"));
        ShadowAppStore.deploy("alice", app("5", "Old", "", 1, "disable", "1"));
        store.setActivity(host);
        store.startService();
        store.requestAppList();
        AppInfo portal = store.getAppList().getItemByAppId("3").appInfo;

        assertFalse(store.launchApp(portal));
        assertEquals("安全浏览器尚未发布，无法打开H5应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(store.launchApp(store.getAppList().getItemByAppId("5").appInfo));
        assertEquals("该应用需要重新加固后才能使用", ShadowToast.getTextOfLatestToast());

        ShadowAppStore.deploy("alice", app("2", "Browser", "com.garsadex.chrome", 3, "url", server.put("browser.apk", apk)));
        store.requestAppList();
        portal = store.getAppList().getItemByAppId("3").appInfo;
        assertFalse(store.launchApp(portal));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开H5应用需要安全浏览器，是否下载安装？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("开始下载 Browser", ShadowToast.getTextOfLatestToast());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());

        install("com.garsadex.chrome", MARK);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.garsadex.chrome");
        assertTrue(store.launchApp(portal));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("https://portal.example.com", open.getDataString());
        assertEquals("com.garsadex.chrome", open.getSelector().getPackage());
    }

    @Test
    public void oauth2AppOpensAtTheGatewayWithTheTicketOfTheSession() {
        SFMobileSecuritySDK.getInstance().logout();
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://vpn.example.com", "erin", "Erin@2024");
        ShadowLooper.idleMainLooper();
        ShadowAppStore.deploy("erin", app("4", "OAuth", "", 1, "h5_url", "https://oauth.example.com", "oauth2", "1"));
        store.startService();
        assertTrue(store.requestAppList());

        Intent open = store.getAppLaunchIntent("4");
        assertEquals("https://vpn.example.com/por/get_access_token.csp", open.getDataString());
        Bundle post = open.getBundleExtra("h5_oauth2_post_data");
        assertEquals(ShadowNativeStorage.get("TicketCode", ""), post.getString("code"));
        assertFalse(post.getString("code").isEmpty());
        assertEquals("erin", ShadowMobileSecurity.sessions.get(post.getString("sessionid")));
    }

    @Test
    public void markedAppsArePreDownloadedOnWifiWhenSignedInAndNotified() throws Exception {
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowAppStore.deploy("alice", app("5", "Docs", "com.example.docs", 0, "url", server.put("docs.apk", apk),
                "distribute", "2", "size", "2 MB"));
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "url", server.put("mail.apk", apk)));
        ShadowNativeStorage.put("AuthStatus", SFAuthStatus.AuthStatusLogining.intValue());
        store.setActivity(host);
        store.startService();
        store.requestAppList();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        AppStore.APK_DOWNLOAD_TASK_EXECUTOR.submit(() -> { }).get();
        assertTrue(server.requests.isEmpty());

        ShadowNativeStorage.put("AuthStatus", SFAuthStatus.AuthStatusAuthOk.intValue());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(Arrays.asList("/docs.apk bytes=0-"), server.requests);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Docs", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("为您节省 2 MB 流量", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(AppStore.IS_FROM_NOTIFICATION, false));
        assertEquals("com.example.docs", open.getStringExtra(AppStore.PACKAGE_NAME));
        assertArrayEquals(apk, Files.readAllBytes(new File(open.getStringExtra(AppStore.PACKAGE_PATH)).toPath()));
    }

    @Test
    public void packageChangesUpdateInstallStateAndListeners() throws Exception {
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "url", server.put("mail.apk", apk)));
        store.startService();
        store.requestAppList();
        ShadowLooper.idleMainLooper();
        store.setReportAppsListener((pkg, type) -> events.add(pkg + " " + type));
        store.registerUpdateBadgeNumberListener(n -> events.add("badge " + n));
        store.setSyncCustomerAppsListener(new AppStore.SyncCustomerAppsListener() {
            public void syncCustomerApps(AppInfo appInfo) { events.add("sync"); }
            public void updateRecommendAppList(List<AppInfo> a, List<AppInfo> b, boolean c) { }
            public Intent getLaunchIntent(Intent intent, AppInfo appInfo) { return intent; }
        });
        AppInfo mail = store.getAppList().getItemByAppId("1").appInfo;
        assertEquals(0, ShadowAppStore.whiteList().length);

        install("com.example.mail", MARK);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.mail");
        assertEquals(1, mail.state);
        assertArrayEquals(new String[] {"sso-1"}, ShadowAppStore.whiteList());
        install("com.example.mail", "M7.6.8R1B4");
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.mail");
        assertEquals(2, mail.state);
        shadowOf(app.getPackageManager()).deletePackage("com.example.mail");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.mail");
        assertEquals(0, mail.state);
        assertEquals(Arrays.asList("badge 0", "com.example.mail 1", "sync", "badge 1", "com.example.mail 1", "sync",
                "badge 0", "com.example.mail 0", "sync"), events);
    }

    @Test
    public void iconIsTheDefaultAtOnceThenTheDownloadedThenTheCachedOne() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
        ShadowAppStore.deploy("alice", app("1", "Mail", "com.example.mail", 0, "icon", server.put("mail.png", png.toByteArray())));
        store.startService();
        store.requestAppList();
        AppInfo mail = store.getAppList().getItemByAppId("1").appInfo;
        AppIconCache.IconCacheUpdateListener l = (key, extras) -> events.add(key);
        listener = l;
        boolean[] isDefault = {false};

        AppIconCache icons = store.getIconCache();
        icons.registerIconCacheUpdateListener(l);
        assertNotNull(icons.getIconBitmap(mail.getHashKey(), mail.getAppIconUrl(), isDefault, mail));
        assertTrue(isDefault[0]);
        await(() -> events.contains(mail.getHashKey()));
        Bitmap icon = icons.getIconBitmap(mail.getHashKey(), mail.getAppIconUrl(), isDefault, mail);
        assertEquals(32, icon.getWidth());
        assertFalse(isDefault[0]);

        events.clear();
        store = restart();
        store.startService();
        icons = store.getIconCache();
        icons.registerIconCacheUpdateListener(l);
        await(() -> events.contains(mail.getHashKey()));
        assertEquals(32, icons.getIconBitmap(mail.getHashKey(), mail.getAppIconUrl(), isDefault, mail).getWidth());
        assertEquals(Arrays.asList("/mail.png"), server.requests);
    }
}
