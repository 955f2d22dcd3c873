package com.garsadex.sandbox;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.basic.BasicBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessV29;
import com.garsadex.sandbox.business.clipboard.MiuiClipBusiness;
import com.garsadex.sandbox.business.clipboard.MiuiClipHook;
import com.garsadex.sandbox.business.clipboard.SangsunClipBusiness;
import com.garsadex.sandbox.business.clipboard.SangsunClipHook;
import com.garsadex.sandbox.business.clipboard.SangsunSecureClipBusiness;
import com.garsadex.sandbox.business.clipboard.SangsunSecureClipHook;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.share.CallActivityOnCreateHook;
import com.garsadex.sandbox.business.share.InstrumentBusiness;
import com.garsadex.sandbox.business.share.NewActivityHook;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.common.isolate.IsolateEventChecker;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.config.FileIsolationConfig;
import com.garsadex.sandbox.config.WaterMarkBusinessConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SandboxStartTest {

    @Test
    public void startsWithPolicyAndCreatesEveryBusiness() {
        Sandboxes.start(Sandboxes.ON);

        assertTrue(SandboxManager.isSandBoxInited());
        assertTrue(ConfigManager.getConfig("capture_screen").isEnabled());
        assertEquals(5, ((ClipboardConfig) ConfigManager.getConfig("clipboard")).getAllowCopyCharLength());
        assertTrue(ConfigManager.getConfig("share_restriction").isEnabled());
        List<Class<?>> kinds = Arrays.asList(FileBusiness.class, ShareBusiness.class, ScreenCaptureBusiness.class,
                ClipboardBusinessV29.class, ShortCutBusiness.class, BasicBusiness.class, WaterMarkBusiness.class);
        assertEquals(kinds.size(), BusinessManager.getBusinesses().size());
        for (int i = 0; i < kinds.size(); i++) {
            assertSame(kinds.get(i), BusinessManager.getBusinesses().get(i).getClass());
        }
    }

    @Test
    public void hooksWithoutTheirConfigStayOff() throws Exception {
        Sandboxes.start(Sandboxes.ON);
        ConfigManager.get().mConfigMaps.remove("clipboard");
        ConfigManager.get().mConfigMaps.remove("share_restriction");
        assertFalse(new SangsunSecureClipHook(new SangsunSecureClipBusiness(null, null)).isEnabled());
        assertFalse(new SangsunClipHook(new SangsunClipBusiness(null, null)).isEnabled());
        assertFalse(new MiuiClipHook(new MiuiClipBusiness(null)).isEnabled());
        InstrumentBusiness business = new InstrumentBusiness(null, null);
        assertFalse(new CallActivityOnCreateHook(business).isEnabled());
        // 创建 Activity 的 hook 总是启用：没有分享配置时照常创建
        Method newActivity = Instrumentation.class.getMethod("newActivity", ClassLoader.class, String.class, Intent.class);
        assertSame(Activity.class, new NewActivityHook(business).invoke(new Instrumentation(), newActivity,
                getClass().getClassLoader(), Activity.class.getName(), new Intent()).getClass());
    }

    @Test
    public void policyUpdateReparsesAndReachesTheBusinesses() {
        Sandboxes.start("");
        assertFalse(ConfigManager.getConfig("capture_screen").isEnabled());
        assertEquals(15, ShareBusiness.getInstance().router.mode);

        ConfigManager.updatePolicy(Sandboxes.ON);
        ShadowLooper.idleMainLooper();
        assertTrue(ConfigManager.getConfig("capture_screen").isEnabled());
        assertEquals(0, ShareBusiness.getInstance().router.mode);

        // 缺少防截屏一节按关处理；无法解析的策略不改变当前配置
        ConfigManager.updatePolicy(Sandboxes.ON.replace("androidScreenIntercept", "other"));
        ShadowLooper.idleMainLooper();
        assertFalse(ConfigManager.getConfig("capture_screen").isEnabled());
        // 缺少水印、文件隔离、分享三节和剪切板的设置：都按空的处理，解析到最后；对方应用的策略也一样
        ConfigManager.updatePolicy(Sandboxes.policy(false, null, 0, 8, 5).replace("waterMark", "a").replace("fileIsolation", "b")
                .replace("shareIsolation", "c").replace("\"settings\":{\"allowCopySize\"", "\"d\":{\"allowCopySize\""));
        ShadowLooper.idleMainLooper();
        assertFalse(((WaterMarkBusinessConfig) ConfigManager.getConfig("water_mark")).isWatermarkEnabled());
        assertEquals(8, ConfigManager.getConfig("clipboard").getMode());
        assertTrue(IsolateEventChecker.needIsolateForEvent(IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_SHARE_OUT, "com.x"));
        ConfigManager.updatePolicy("{not json");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShareBusiness.getInstance().router.mode);
        // 文件隔离的开关和白名单随后来的设置而变
        ConfigManager.setFileOperationConfig(false, false, Collections.singleton("com.w"));
        assertFalse(ConfigManager.getConfig("file_operation").isEnabled());
        assertEquals(Collections.singleton("com.w"), ((FileIsolationConfig) ConfigManager.getConfig("file_operation")).getWhiteList());
    }
}
