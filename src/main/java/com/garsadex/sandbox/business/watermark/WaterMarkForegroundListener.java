/*
 * Refreshes the watermarks when the app returns to the foreground; going to the background only
 * logs.
 */
package com.garsadex.sandbox.business.watermark;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.log.Logger;

public class WaterMarkForegroundListener implements Foreground.Listener {
    public final WaterMarkBusiness owner;

    public WaterMarkForegroundListener(WaterMarkBusiness owner) {
        this.owner = owner;
    }

    @Override
    public void onBecameForeground() {
        // Prunes dead references, rebuilds the bitmap from the current config, then invalidates
        // the remaining views.
        owner.purgeDeadViews();
        owner.updateConfig();
        owner.refreshWatermarks();
        Logger.info("WaterMarkBusiness", "onBecomeForeground");
    }

    @Override
    public void onBecameBackground() {
        Logger.info("WaterMarkBusiness", "onBecomeBackground");
    }
}
