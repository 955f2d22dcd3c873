package com.garsadex.sandbox;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessAlt;
import com.garsadex.sandbox.business.clipboard.SecureClipboardBusiness;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.screencapture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.config2.SandboxConfig;
import com.garsadex.sandbox.config2.SandboxSdk;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the sandbox afresh in each test: its singletons are static and outlive Robolectric's per-test app. */
final class Sandboxes {
    static final String ON = "{\"androidScreenIntercept\":{\"on-off\":\"on\"},"
            + "\"waterMark\":{\"on-off\":\"on\",\"settings\":{\"waterMarkContent\":\"Secret\",\"waterMarkContentColor\":\"#FF0000\","
            + "\"waterMarkContentOpacity\":\"80\",\"waterMarkFontSize\":\"14\",\"waterMarkUserName\":\"alice\","
            + "\"waterMarkTimestampOnOff\":\"on\",\"waterMarkGradient\":\"30\",\"waterMarkIntervalX\":\"40\",\"waterMarkIntervalY\":\"40\"}},"
            + "\"fileIsolation\":{\"settings\":{\"enableDistrustedFile\":0}},"
            + "\"shareIsolation\":{\"direction\":0,\"settings\":{\"whiteList\":{\"shareIn\":{\"packageName\":[\"com.in.ok\"]},"
            + "\"shareOut\":{\"packageName\":[\"com.out.ok\"]}}}},"
            + "\"clipboardIsolation\":{\"direction\":0,\"settings\":{\"allowCopySize\":5}}}";

    private Sandboxes() {
    }

    static void start(String policy) {
        SandboxManager.sSandboxManager = null;
        ConfigManager.sConfigManager = null;
        BusinessManager.sBusinesses.clear();
        FileBusiness.instance = null;
        ShareBusiness.instance = null;
        ScreenCaptureBusiness.instance = null;
        ClipboardBusinessAlt.instance = null;
        SecureClipboardBusiness.instance = null;
        ShortCutBusiness.instance = null;
        WaterMarkBusiness.instance = null;
        SandboxSdk.getInstance().init(RuntimeEnvironment.getApplication(),
                new SandboxConfig.Builder().setEnabled(true).setDebug(true).build(), policy);
        ShadowLooper.idleMainLooper();
    }
}
