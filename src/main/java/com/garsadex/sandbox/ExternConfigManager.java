/*
 * Copies caller-supplied share and web-inject settings onto the config objects already registered
 * with ConfigManager under "share_restriction" and "web_inject", then tells the dependent
 * component to use the new values. Both update methods change the registered instance in place
 * rather than replacing it, so any code holding that instance sees the new values. If no instance
 * is registered, the update is logged and dropped. Share updates end by notifying ShareBusiness,
 * and web-inject updates end by refreshing SandboxSettings.
 */
package com.garsadex.sandbox;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sandbox.log.SandboxLog;
import com.garsadex.sandbox.storage.SandboxSettings;

public class ExternConfigManager {

    public static class InstanceHolder {
        /**
         * Built through the marker constructor, which only delegates to the no-arg one. The JVM
         * creates it the first time InstanceHolder is initialized, which happens on the first
         * getInstance call.
         */
        public static final ExternConfigManager INSTANCE = new ExternConfigManager(null);
    }
    public ExternConfigManager(ConstructorMarker marker) {
        this();
    }
    public ExternConfigManager() {
    }
    public static ExternConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void updateShareConfig(ShareConfig shareConfig) {
        // A null argument is logged and ignored here, whereas updateWebInjectConfig rejects null
        // through Preconditions.
        if (shareConfig == null) {
            SandboxLog.info(TAG, "updateShareConfig need do nothing", "shareConfig is null");
            return;
        }
        ShareConfig oldShareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (oldShareConfig == null) {
            SandboxLog.info(TAG, "updateShareConfig need do nothing", "config is null");
            return;
        }
        oldShareConfig.setRedirectActivityName(shareConfig.getRedirectActivityName());
        oldShareConfig.setActivityRedirectEnabled(shareConfig.isActivityRedirectEnabled());
        oldShareConfig.addNoRedirectActivity(shareConfig.getNoRedirectActivities());
        oldShareConfig.setSaveUserActivityTokenCallback(shareConfig.getSaveUserActivityTokenCallback());

        /**
         * update info done, should notify share business.
         */
        ShareBusiness.getInstance().onConfigUpdated();
    }

    public void updateWebInjectConfig(WebInjectConfig webInjectConfig) {
        // Null input fails here, before any config lookup or change.
        Preconditions.requireNonNull(webInjectConfig, "updateWebInjectConfig failed!webInjectConfig is null!");
        WebInjectConfig oldWebInjectConfig = (WebInjectConfig) ConfigManager.getConfig("web_inject");
        if (oldWebInjectConfig == null) {
            SandboxLog.info(TAG, "updateWebInjectConfig need do nothing", "config is null");
            return;
        }
        oldWebInjectConfig.setEnabled(webInjectConfig.isEnabled());
        oldWebInjectConfig.setSDPAuthUrl(webInjectConfig.getSDPAuthUrl());
        oldWebInjectConfig.setHookEnabled(webInjectConfig.isHookEnabled());
        //refresh SandboxSettings after the config update
        SandboxSettings.getInstance().refresh();
    }

    public static final String TAG = "ExternConfigManager";

}
