package com.garsadex.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.content.pm.ParceledListSlice;

import com.garsadex.sandbox.base.Hooks;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.share.IntentRedirector;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.share.ShareRouter;
import com.garsadex.sandbox.proxy.instrumentation.InstrumentationHook;
import com.garsadex.sandbox.ui.DisallowShareActivity;
import com.garsadex.sandbox.ui.ResolverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import libemmsdk.ShadowNativeStorage;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCore() {
        ShadowNativeStorage.reset();
    }

    private static ResolveInfo target(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }

    // 启动经沙箱的 Instrumentation 交给原来的那个
    private static Intent next() {
        return ReflectionHelpers.callInstanceMethod(shadowOf(SandboxManager.getBaseInstrumentation()),
                "getNextStartedActivity");
    }

    private Intent send() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{"com.out.ok", "com.bad", "com.out.ok2"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target(pkg));
        }
        return send;
    }

    @Test
    public void outgoingShareRedirectedAndChooserListsAllowedTargets() {
        Sandboxes.start(Sandboxes.policy(false, null, 12, 15, 0));
        Intent send = send();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        activity.startActivity(new Intent(send).setPackage("com.bad"));
        assertEquals(DisallowShareActivity.class.getName(),
                next().getComponent().getClassName());
        activity.startActivity(new Intent(send).setPackage("com.out.ok"));
        Intent allowed = next();
        assertEquals("com.out.ok", allowed.getPackage());
        assertEquals(app.getPackageName(), allowed.getStringExtra(IntentRedirector.EXTRA_CALLING_PACKAGE));

        activity.startActivity(send);
        Intent chooser = next();
        assertEquals(ResolverActivity.class.getName(), chooser.getComponent().getClassName());
        ResolverActivity resolver = Robolectric.buildActivity(ResolverActivity.class, chooser).setup().get();
        assertEquals(2, resolver.listView.getAdapter().getCount());
        resolver.selectOption(false);
        assertEquals(new ComponentName("com.out.ok", "com.out.ok.Share"),
                next().getComponent());
        assertTrue(resolver.isFinishing());
    }

    @Test
    public void targetListFiltered() throws Throwable {
        Sandboxes.start(Sandboxes.policy(false, null, 12, 15, 0));
        ShareBusiness business = ShareBusiness.getInstance();
        Object pm = Hooks.service(Class.forName("android.content.pm.IPackageManager"), (p, m, a) ->
                new ParceledListSlice<>(Arrays.asList(target("com.out.ok"), target("com.bad"))));
        Object[] args = {new Intent(Intent.ACTION_SEND).setType("text/plain"), null, 0L, 0};
        @SuppressWarnings("unchecked")
        List<ResolveInfo> list = ((ParceledListSlice<ResolveInfo>) Hooks.call(business.packageManagerHook, pm,
                "queryIntentActivities", args)).getList();
        assertEquals(1, list.size());
        assertEquals("com.out.ok", list.get(0).activityInfo.packageName);
        // 不过滤的方向：原样交回
        ConfigManager.updatePolicy(Sandboxes.policy(false, null, 13, 15, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ParceledListSlice<?>) Hooks.call(business.packageManagerHook, pm, "queryIntentActivities",
                args)).getList().size());
    }

    @Test
    public void policyUpdateReplacesShareOutWhiteList() {
        Sandboxes.start(Sandboxes.policy(false, null, 12, 15, 0));
        ConfigManager.updatePolicy(Sandboxes.policy(false, null, 12, 15, 0).replace("\"com.out.ok\",\"com.out.ok2\"",
                "\"com.out.new\""));
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(Activity.class).setup().get().startActivity(new Intent(send()).setPackage("com.out.ok"));
        assertEquals(DisallowShareActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void refusedIncomingShareShowsDisallowPage() {
        Sandboxes.start(Sandboxes.policy(false, null, 12, 15, 0));
        Intent in = new Intent(Intent.ACTION_SEND).putExtra(IntentRedirector.EXTRA_CALLING_PACKAGE, "com.in.ok");
        ClassLoader cl = getClass().getClassLoader();
        assertSame(Activity.class, InstrumentationHook.getInstance().newActivity(cl, Activity.class.getName(),
                new Intent(in)).getClass());
        Intent refused = new Intent(Intent.ACTION_SEND).putExtra(IntentRedirector.EXTRA_CALLING_PACKAGE, "com.bad");
        Activity swapped = InstrumentationHook.getInstance().newActivity(cl, Activity.class.getName(), refused);
        assertSame(DisallowShareActivity.class, swapped.getClass());
        assertFalse(refused.hasExtra(IntentRedirector.EXTRA_CALLING_PACKAGE));

        DisallowShareActivity page = Robolectric.buildActivity(DisallowShareActivity.class, refused).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Disallow share to secure application "));
        assertTrue(page.isFinishing());
    }

    @Test
    public void activityHandlerStillCallsTheCallbackItReplaced() {
        Handler h = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mH");
        List<Integer> seen = new ArrayList<>();
        ReflectionHelpers.setField(h, "mCallback", (Handler.Callback) m -> seen.add(m.what) && false);
        Sandboxes.start(Sandboxes.ON);
        h.dispatchMessage(Message.obtain(h, 12345));
        assertEquals(Collections.singletonList(12345), seen);
    }

    @Test
    public void routerModeRules() {
        ShadowNativeStorage.put("EmmWhiteAppList", new String[]{"com.secure"});
        Set<String> allowed = new HashSet<>(Collections.singletonList("com.out.ok"));
        ShareRouter closed = new ShareRouter(app, 0, allowed);
        assertTrue(closed.isAllowedToShareOut("com.out.ok", false));
        assertFalse(closed.isAllowedToShareOut("com.bad", false));
        assertFalse(closed.isAllowedToShareOut("com.secure", false));
        assertTrue(closed.isAllowedToShareOut(app.getPackageName(), false));
        assertTrue(closed.isAllowedToShareIn("com.android.systemui"));
        assertFalse(closed.isAllowedToShareIn("com.secure"));
        assertFalse(closed.isAllowedToShareIn("com.bad"));
        assertTrue(closed.isAllowedToShareIn(null));

        // 只在安全应用间：对方策略也允许安全应用分享进来时才放行
        ShadowNativeStorage.put("EmmPolicy", Sandboxes.policy(false, null, 12, 15, 0));
        ShareRouter secure = new ShareRouter(app, 12, allowed);
        assertTrue(secure.isAllowedToShareOut("com.secure", false));
        assertFalse(secure.isAllowedToShareOut("com.bad", false));
        assertTrue(secure.isAllowedToShareIn("com.secure"));
        assertFalse(secure.isAllowedToShareIn("com.bad"));
        ShadowNativeStorage.put("EmmPolicy", Sandboxes.policy(false, null, 4, 15, 0));
        assertFalse(secure.isAllowedToShareOut("com.secure", false));

        ShareRouter open = new ShareRouter(app, 15, allowed);
        assertTrue(open.isAllowedToShareOut("com.bad", false));
        assertTrue(open.isAllowedToShareIn("com.bad"));
    }

    @Test
    public void routerClassifiesIntents() {
        ShareRouter router = new ShareRouter(app, 0, new HashSet<>());
        assertTrue(router.isBlockedIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"))));
        assertTrue(router.isBlockedIntent(new Intent(Intent.ACTION_DIAL)));
        assertTrue(router.isBlockedIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"))));
        assertTrue(router.isBlockedIntent(new Intent(Intent.ACTION_DELETE, Uri.parse("package:x"))));
        assertTrue(router.isBlockedIntent(new Intent("android.settings.SETTINGS")));
        assertFalse(router.isBlockedIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///a.apk"), "application/vnd.android.package-archive")));
        assertFalse(router.isBlockedIntent(new Intent(Intent.ACTION_SEND)));
        assertTrue(router.shouldHandle(new Intent(Intent.ACTION_SEND)));
        assertFalse(router.shouldHandle(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        assertFalse(router.shouldHandle(new Intent("android.content.pm.action.REQUEST_PERMISSIONS")));
    }
}
