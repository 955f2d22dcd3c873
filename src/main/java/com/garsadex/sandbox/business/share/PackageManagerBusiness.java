/*
 * Installs package-manager hooks that hide restricted share targets. The constructor stores the
 * hook container, ShareRouter and IntentRedirector. loadConfig then reads the "share_restriction"
 * ShareConfig and the sandbox context's PackageManager. initBusiness registers
 * QueryIntentActivitiesHook and ResolveIntentHook, which read this state through the static
 * getters.
 */
package com.garsadex.sandbox.business.share;

import android.content.pm.PackageManager;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.hook.packagemanager.PackageManagerHook;

public class PackageManagerBusiness extends BaseBusiness {

    public PackageManagerHook packageManagerHook;

    public ShareConfig shareConfig;
    public ShareRouter router;
    public IntentRedirector redirector;
    public PackageManager packageManager;

    public PackageManagerBusiness(PackageManagerHook hook, ShareRouter router, IntentRedirector redirector) {
        packageManagerHook = hook;
        this.router = router;
        this.redirector = redirector;
        loadConfig();
    }

    public static ShareConfig getShareConfig(PackageManagerBusiness business) {
        return business.shareConfig;
    }

    public static ShareRouter getRouter(PackageManagerBusiness business) {
        return business.router;
    }

    public static IntentRedirector getRedirector(PackageManagerBusiness business) {
        return business.redirector;
    }

    public static PackageManager getPackageManager(PackageManagerBusiness business) {
        return business.packageManager;
    }

    @Override
    public void initBusiness() {
        if (packageManagerHook != null) {
            packageManagerHook.addHook(new QueryIntentActivitiesHook(this));
            packageManagerHook.addHook(new ResolveIntentHook(this));
        }
    }

    private void loadConfig() {
        shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        // ResolveIntentHook re-queries candidates with this PackageManager, so SandboxManager must
        // already hold a context when this business is constructed.
        packageManager = SandboxManager.getContext().getPackageManager();
    }
}
