package com.garsadex.sandbox;

import static org.junit.Assert.*;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.basic.BasicBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessAlt;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.config.ClipboardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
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
                ClipboardBusinessAlt.class, ShortCutBusiness.class, BasicBusiness.class, WaterMarkBusiness.class);
        assertEquals(kinds.size(), BusinessManager.getBusinesses().size());
        for (int i = 0; i < kinds.size(); i++) {
            assertSame(kinds.get(i), BusinessManager.getBusinesses().get(i).getClass());
        }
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
        ConfigManager.updatePolicy("{not json");
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShareBusiness.getInstance().router.mode);
    }
}
