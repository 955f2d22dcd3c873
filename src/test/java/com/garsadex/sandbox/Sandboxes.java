package com.garsadex.sandbox;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessV29;
import com.garsadex.sandbox.business.clipboard.SecureClipboardBusiness;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.config.SandboxConfig;
import com.garsadex.sandbox.config.SandboxSdk;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the sandbox afresh in each test: its singletons are static and outlive Robolectric's per-test app. */
public final class Sandboxes {
    static final String ON = policy(true, "Secret", 0, 0, 5);

    /** An EMM policy; mark null turns the watermark off. */
    static String policy(boolean screen, String mark, int share, int clip, int copySize) {
        return "{\"androidScreenIntercept\":{\"on-off\":\"" + (screen ? "on" : "off") + "\"},"
                + "\"waterMark\":{\"on-off\":\"" + (mark != null ? "on" : "off") + "\",\"settings\":{\"waterMarkContent\":\""
                + mark + "\",\"waterMarkContentColor\":\"#FF0000\",\"waterMarkContentOpacity\":\"80\",\"waterMarkFontSize\":\"14\","
                + "\"waterMarkUserName\":\"alice\",\"waterMarkTimestampOnOff\":\"on\",\"waterMarkGradient\":\"30\"}},"
                + "\"fileIsolation\":{\"settings\":{\"enableDistrustedFile\":0}},"
                + "\"shareIsolation\":{\"direction\":" + share + ",\"settings\":{\"whiteList\":{\"shareIn\":{\"packageName\":"
                + "[\"com.in.ok\"]},\"shareOut\":{\"packageName\":[\"com.out.ok\",\"com.out.ok2\"]}}}},"
                + "\"clipboardIsolation\":{\"direction\":" + clip + ",\"settings\":{\"allowCopySize\":" + copySize + "}}}";
    }

    private Sandboxes() {
    }

    static void start(String policy) {
        reset();
        SandboxSdk.getInstance().init(RuntimeEnvironment.getApplication(),
                new SandboxConfig.Builder().setEnabled(true).setDebug(true).build(), policy);
        ShadowLooper.idleMainLooper();
    }

    /** Drops the sandbox's static singletons, which outlive Robolectric's per-test app. */
    public static void reset() {
        SandboxManager.sSandboxManager = null;
        ConfigManager.sConfigManager = null;
        BusinessManager.sBusinesses.clear();
        FileBusiness.instance = null;
        ShareBusiness.instance = null;
        ScreenCaptureBusiness.instance = null;
        ClipboardBusinessV29.instance = null;
        SecureClipboardBusiness.instance = null;
        ShortCutBusiness.instance = null;
        WaterMarkBusiness.instance = null;
    }
}
