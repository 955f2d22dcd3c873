package com.garsadex.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.IWindowSession;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.base.Hooks;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkForegroundListener;
import com.garsadex.sandbox.business.watermark.WaterMarkView;
import com.garsadex.sandbox.common.network.NetworkConfigManager;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.config.WaterMarkConfig;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sandbox.proxy.activity.ActivityManagerHook;
import com.garsadex.sandbox.proxy.instrumentation.InstrumentationHook;
import com.garsadex.sdk.SFMobileSecuritySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libemmsdk.ShadowCryptoFilesManager;

@RunWith(RobolectricTestRunner.class)
public class ProtectionsTest {
    private final IWindowSession session = Hooks.service(IWindowSession.class, (p, m, a) -> 0);

    @Before
    public void register() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(Foreground.get());
    }

    private static void update(String policy) {
        ConfigManager.updatePolicy(policy);
        ShadowLooper.idleMainLooper();
    }

    private Object addWindow(Object hooker, Object window, WindowManager.LayoutParams lp) throws Throwable {
        return Hooks.call((com.garsadex.sandbox.base.BinderHookStub) hooker, session, "addToDisplayAsUser",
                window, lp, 0, 0, 0, 0, null, null, null, null, null);
    }

    @Test
    public void screenCaptureFlagFollowsPolicy() throws Throwable {
        Sandboxes.start(Sandboxes.policy(false, null, 15, 15, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenCaptureBusiness business = ScreenCaptureBusiness.getInstance();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        addWindow(business.windowSessionHooker, null, lp);
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_SECURE);

        update(Sandboxes.policy(true, null, 15, 15, 0));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        addWindow(business.windowSessionHooker, null, lp);
        assertNotEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_SECURE);

        update(Sandboxes.policy(false, null, 15, 15, 0));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void watermarkOnWindowRootFollowsPolicyAndForeground() throws Throwable {
        Sandboxes.start(Sandboxes.policy(false, "Secret", 15, 15, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        WaterMarkBusiness business = WaterMarkBusiness.getInstance();
        addWindow(business.hookManager, ReflectionHelpers.getField(decor.getViewRootImpl(), "mWindow"),
                activity.getWindow().getAttributes());
        View mark = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(mark instanceof WaterMarkView);
        mark.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(50, 50,
                android.graphics.Bitmap.Config.ARGB_8888)));
        String text = (String) mark.getTag();
        assertTrue(text, text.startsWith("alice ") && text.endsWith(" Secret"));
        assertEquals(0xccff0000, business.painter.textPaint.getColor());
        // 根不是 FrameLayout 的窗口：水印画在 overlay 的最上层
        LinearLayout plain = new LinearLayout(activity);
        activity.getWindowManager().addView(plain, new WindowManager.LayoutParams());
        ShadowLooper.idleMainLooper();
        addWindow(business.hookManager, ReflectionHelpers.getField(plain.getViewRootImpl(), "mWindow"), null);
        Object overlay = ReflectionHelpers.getField(plain.getOverlay(), "mOverlayViewGroup");
        assertTrue(ReflectionHelpers.getField(overlay, "mDrawables") instanceof WaterMarkBusiness.WatermarkOverlayList);

        update(Sandboxes.policy(false, "Other", 15, 15, 0));
        assertTrue(business.painter.getDisplayText().endsWith(" Other"));
        // 策略源直接改了水印配置，回到前台时跟上
        WaterMarkConfig style = new WaterMarkConfig();
        style.setText("Fg");
        style.setTextColor(0xff000000);
        ConfigManager.setWaterMarkConfig(true, style);
        new WaterMarkForegroundListener(business).onBecameForeground();
        assertEquals("Fg", business.painter.getDisplayText());

        update(Sandboxes.policy(false, null, 15, 15, 0));
        assertEquals("", business.painter.getDisplayText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watermarkWithoutBorderDrawsNoStroke() {
        // 没有边框：文字上不再叠一道默认黑色的细描边
        Sandboxes.start(Sandboxes.ON);
        Bitmap bitmap = WaterMarkBusiness.getInstance().painter.getBitmap();
        int drawn = 0;
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                drawn += Color.alpha(pixel) > 0 ? 1 : 0;
                dark += Color.alpha(pixel) > 0 && Color.red(pixel) < 128 ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
        assertEquals(0, dark);
    }

    @Test
    public void shortcutBroadcastSwallowedWhenPolicySaysSo() throws Throwable {
        Sandboxes.start("");
        List<Intent> passed = new ArrayList<>();
        IActivityManager am = Hooks.service(IActivityManager.class, (p, m, a) -> {
            passed.add((Intent) a[1]);
            return 0;
        });
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Object[] args = {null, install, null, null, 0, null, null, null, 0, null, false, false, 0};
        Hooks.call(ActivityManagerHook.getInstance(), am, "broadcastIntent", args);
        assertEquals(1, passed.size());

        ConfigManager.setShortcutConfig(true);
        assertEquals(0, Hooks.call(ActivityManagerHook.getInstance(), am, "broadcastIntent", args));
        args[1] = new Intent("com.example.OTHER");
        Hooks.call(ActivityManagerHook.getInstance(), am, "broadcastIntent", args);
        assertEquals(2, passed.size());
        assertEquals("com.example.OTHER", passed.get(1).getAction());
    }

    private static IContentProvider provider(List<Object[]> calls, Object file) {
        return Hooks.service(IContentProvider.class, (p, m, a) -> {
            calls.add(a);
            return "query".equals(m.getName()) ? new MatrixCursor(new String[]{"_id"})
                    : "openFile".equals(m.getName()) ? ((AssetFileDescriptor) file).getParcelFileDescriptor() : file;
        });
    }

    private static IContentProvider wrapped(Map<String, IContentProvider> providers, String authority) throws Throwable {
        IActivityManager am = Hooks.service(IActivityManager.class, (p, m, a) -> {
            IContentProvider provider = providers.get((String) a[2]);
            if (provider == null) {
                return null;
            }
            ContentProviderHolder holder = new ContentProviderHolder(new ProviderInfo());
            holder.provider = provider;
            return holder;
        });
        ContentProviderHolder holder = (ContentProviderHolder) Hooks.call(ActivityManagerHook.getInstance(), am,
                "getContentProvider", null, "pkg", authority, 0, false);
        return holder.provider;
    }

    @Test
    public void providersRedirectedMarkedOrBlocked() throws Throwable {
        Sandboxes.start(Sandboxes.ON);
        List<Object[]> media = new ArrayList<>();
        List<Object[]> safe = new ArrayList<>();
        File file = File.createTempFile("enc", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ShadowCryptoFilesManager.MAGIC);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        Map<String, IContentProvider> providers = new HashMap<>();
        providers.put("media", provider(media, null));
        providers.put("com.garsadex.media", provider(safe, new AssetFileDescriptor(pfd, 0, -1)));
        providers.put("downloads", provider(new ArrayList<>(), null));
        providers.put("com.android.externalstorage.documents", provider(new ArrayList<>(), null));

        // 媒体库查询转到安全媒体组件，只查沙箱内的文件
        IContentProvider mediaProvider = wrapped(providers, "media");
        mediaProvider.query(null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null);
        assertTrue(media.isEmpty());
        assertEquals(Uri.parse("content://com.garsadex.media/external/images/media"), safe.get(0)[1]);
        assertEquals("safe_file = 1", ((Bundle) safe.get(0)[3]).getString("android:query-arg-sql-selection"));
        Bundle where = new Bundle();
        where.putString("android:query-arg-sql-selection", "a = 1 OR b = 2");
        mediaProvider.query(null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, null);
        assertEquals("(safe_file = 1) AND (a = 1 OR b = 2)", where.getString("android:query-arg-sql-selection"));
        // 打开的加密文件登记给 native 按沙箱加密读写
        mediaProvider.openTypedAssetFile(null, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"),
                "*/*", null, null);
        assertTrue(ShadowCryptoFilesManager.descriptors.contains(pfd.getFileDescriptor()));
        // 只有查询加 safe_file 条件：openFile 的第四个参数是取消信号
        assertSame(pfd, mediaProvider.openFile(null, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "7"), "r", null));

        // 没装安全下载组件：dummy provider
        IContentProvider downloads = wrapped(providers, "downloads");
        assertEquals(Uri.parse("content://com.garsadex.dummy_provider/0"),
                downloads.insert(null, Uri.parse("content://downloads/my_downloads"), null, null));
        try {
            downloads.openFile(null, Uri.parse("content://downloads/my_downloads/1"), "r", null);
            fail();
        } catch (FileNotFoundException expected) {
        }

        IContentProvider documents = wrapped(providers, "com.android.externalstorage.documents");
        try {
            documents.query(null, Uri.parse("content://com.android.externalstorage.documents/root"), null, null, null);
            fail();
        } catch (RemoteException expected) {
        }
        file.delete();
    }

    @Test
    public void dataMoveKeepsTheAppsOwnFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sandboxes.start(Sandboxes.ON);
        File note = new File(app.getExternalFilesDir(null), "note.txt");
        Files.write(note.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        SFMobileSecuritySDK.getInstance().doMigrateSandBoxData(app);
        Thread.sleep(200); // 清理旧目录在另一线程
        assertEquals("mine", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadActionsRebroadcastAsSystemOnes() throws Exception {
        NetworkConfigManager.getInstance().register(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garsadex.downloads.action.DOWNLOAD_COMPLETE"));
        ShadowLooper.idleMainLooper();
        Intent sent = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());

        // 33 以前：别的应用发来的不转成系统广播
        Application app = RuntimeEnvironment.getApplication();
        app.unregisterReceiver(NetworkConfigManager.getInstance().receiver);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        NetworkConfigManager.getInstance().register(app);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        for (Context sender : new Context[]{app.createPackageContext("com.other", 0), app}) {
            sender.sendBroadcast(new Intent("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED"));
            ShadowLooper.idleMainLooper();
            boolean rebroadcast = false;
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                rebroadcast |= "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(i.getAction());
            }
            assertEquals(sender == app, rebroadcast);
        }
    }

    @Test
    public void hostOverridesChangeRedirectAndWebInject() {
        Sandboxes.start(Sandboxes.policy(false, null, 0, 15, 0));
        List<Activity> created = new ArrayList<>();
        ShareConfig host = new ShareConfig(true);
        host.setActivityRedirectEnabled(true);
        host.setRedirectActivityName(ListActivity.class.getName());
        host.addNoRedirectActivity(Collections.singletonList(android.app.ExpandableListActivity.class.getName()));
        host.setSaveUserActivityTokenCallback(created::add);
        ExternConfigManager.getInstance().updateShareConfig(host);

        InstrumentationHook instrumentation = InstrumentationHook.getInstance();
        ClassLoader cl = getClass().getClassLoader();
        Activity a = instrumentation.newActivity(cl, Activity.class.getName(), new Intent());
        assertSame(ListActivity.class, a.getClass());
        assertSame(android.app.ExpandableListActivity.class, instrumentation.newActivity(cl,
                android.app.ExpandableListActivity.class.getName(), new Intent()).getClass());
        Activity built = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(created.contains(built));

        WebInjectConfig web = new WebInjectConfig(true);
        web.setSDPAuthUrl("https://sdp.example.com/auth");
        ExternConfigManager.getInstance().updateWebInjectConfig(web);
        assertTrue(ConfigManager.getConfig("web_inject").isEnabled());
        assertEquals("sdp.example.com", ((WebInjectConfig) ConfigManager.getConfig("web_inject")).getSDPAuthHost());
    }
}
