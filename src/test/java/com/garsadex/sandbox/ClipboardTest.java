package com.garsadex.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.IClipboard;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.garsadex.sandbox.base.Hooks;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessV29;
import com.garsadex.sandbox.business.clipboard.DefaultClipBusiness;
import com.garsadex.sandbox.business.clipboard.SecureClipboardBusiness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    private static final String CHANGED = "com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @After
    public void dropSystemClipboard() {
        ShadowServiceManager.addBinderService(Context.CLIPBOARD_SERVICE, IClipboard.class,
                ReflectionHelpers.createNullProxy(IClipboard.class));
    }

    private IClipboard start(int mode) {
        Sandboxes.start(Sandboxes.policy(false, null, 15, mode, 0));
        assertNull(ClipboardBusinessV29.getInstance().samsungHooker);
        assertNull(ClipboardBusinessV29.getInstance().miuiHooker);
        return (IClipboard) ClipboardBusinessV29.getInstance().defaultHooker.getProxy();
    }

    private static String text(ClipData clip) {
        return clip.getItemAt(0).getText().toString();
    }

    private int sent() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += CHANGED.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private void fromOtherApp(String text) {
        Intent intent = new Intent(CHANGED).putExtra("extra_packagename", "com.other");
        intent.setClipData(ClipData.newPlainText("l", text));
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void copyStaysInSecureClipAndCrossesAppsByMode() throws Exception {
        IClipboard clip = start(4);
        clip.setPrimaryClip(ClipData.newPlainText("l", "secret text"), pkg, null, 0, 0);
        assertEquals("secret text", text(clip.getPrimaryClip(pkg, null, 0, 0)));
        assertEquals(1, sent());
        // 没有 8：不收别的安全应用的剪切板
        fromOtherApp("from other");
        assertEquals("secret text", text(clip.getPrimaryClip(pkg, null, 0, 0)));

        clip = start(12);
        fromOtherApp("from other");
        assertEquals("from other", text(clip.getPrimaryClip(pkg, null, 0, 0)));

        // 对方的策略不许复制到安全剪切板（没有 4）：隔离，贴出来的是提示
        clip = start(8);
        int before = sent();
        clip.setPrimaryClip(ClipData.newPlainText("l", "mine"), pkg, null, 0, 0);
        assertEquals(before, sent());
        fromOtherApp("from other");
        assertTrue(text(clip.getPrimaryClip(pkg, null, 0, 0)).startsWith("The contents cannot be pasted"));
    }

    @Test
    public void secureClipReachesOnlyTheMakersApps() throws Exception {
        IClipboard clip = start(4);
        // 同厂商的应用持有签名级权限，别的应用没有；两者都收听变化和自选的回应 action
        List<String> heard = new ArrayList<>();
        Context maker = null;
        for (String other : new String[]{"com.maker", "com.foreign"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = other;
            if (other.equals("com.maker")) {
                info.requestedPermissions = new String[]{"com.garsadex.permission.SECURE_CLIPBOARD"};
                info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
            }
            shadowOf(app.getPackageManager()).installPackage(info);
            Context context = app.createPackageContext(other, 0);
            maker = maker == null ? context : maker;
            IntentFilter filter = new IntentFilter(CHANGED);
            filter.addAction("com.maker.REPLY");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    heard.add(other + " " + i.getAction());
                }
            }, filter);
        }
        clip.setPrimaryClip(ClipData.newPlainText("l", "secret text"), pkg, null, 0, 0);
        new DefaultClipBusiness(null).applyPrimaryClip(ClipData.newPlainText("l", "old"), pkg);
        ShadowLooper.idleMainLooper();
        app.unregisterReceiver(ClipboardBusinessV29.getInstance().defaultBusiness.requestReceiver); // 由 29 以前的那个回应
        maker.sendOrderedBroadcast(new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA")
                .putExtra("extra_respond_action", "com.maker.REPLY"), null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("com.maker " + CHANGED, "com.maker " + CHANGED, "com.maker com.maker.REPLY"), heard);
    }

    @Test
    public void systemClipboardModeRules() throws Exception {
        IClipboard clip = start(8);
        SecureClipboardBusiness business = ClipboardBusinessV29.getInstance().defaultBusiness;
        ClipData data = ClipData.newPlainText("l", "secret text");
        clip.setPrimaryClip(data, pkg, null, 0, 0);
        assertTrue(clip.hasPrimaryClip(pkg, null, 0, 0));
        // 系统剪切板变化：没有 2 时不进安全剪切板
        business.listenerStub.dispatchPrimaryClipChanged();
        ShadowLooper.idleMainLooper();
        assertSame(data, clip.getPrimaryClip(pkg, null, 0, 0));

        ConfigManager.setClipboardConfig(true, 1, 0);
        assertSame(data, business.filterForSystemClipboard(data));
        assertFalse(clip.hasPrimaryClip(pkg, null, 0, 0));
        ConfigManager.setClipboardConfig(true, 0, 5);
        ClipData cut = business.filterForSystemClipboard(data);
        assertEquals("secre", text(cut));
        assertTrue(cut.getItemAt(0).getIntent().getBooleanExtra("is_interceptedClipData", false));
        ConfigManager.setClipboardConfig(true, 0, 0);
        assertNull(business.filterForSystemClipboard(data));
    }

    @Test
    public void systemClipboardOfSdk35() throws Exception {
        ClipData[] system = {ClipData.newPlainText("l", "from system")};
        List<Object> watchers = new ArrayList<>();
        ShadowServiceManager.addBinderService(Context.CLIPBOARD_SERVICE, IClipboard.class,
                Hooks.service(IClipboard.class, (p, m, a) -> {
                    if (m.getName().equals("setPrimaryClip")) system[0] = (ClipData) a[0];
                    if (m.getName().equals("addPrimaryClipChangedListener")) watchers.add(a[0]);
                    return m.getName().equals("getPrimaryClip") ? system[0]
                            : m.getReturnType() == boolean.class ? (Object) (system[0] != null) : null;
                }));
        IClipboard clip = start(2);
        assertEquals("from system", text(clip.getPrimaryClip(pkg, null, 0, 0)));
        assertTrue(clip.hasPrimaryClip(pkg, null, 0, 0));
        assertEquals(1, watchers.size());

        clip = start(5);
        clip.setPrimaryClip(ClipData.newPlainText("l", "secret text"), pkg, null, 0, 0);
        assertEquals("secret text", text(system[0]));
        ConfigManager.setClipboardConfig(true, 4, 5);
        clip.setPrimaryClip(ClipData.newPlainText("l", "abcdefghij"), pkg, null, 0, 0);
        assertEquals("abcde", text(system[0]));
    }
}
