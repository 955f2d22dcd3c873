package com.garsadex.sandbox.business.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.ui.DisallowShareActivity;
import com.garsadex.sandbox.ui.ResolverActivity;

import java.util.List;

/**
 * 外发Intent的重定向：不允许的目标转到禁止分享页面，有多个目标时转到SDK的选择器，只列出允许的应用
 */
public class IntentRedirector {
    private static final String TAG = "IntentRedirector";
    public static final String EXTRA_CALLING_PACKAGE = "com.garsadex.extra_calling_package";

    public final Context context;
    public final ShareRouter router;
    public final ShareConfig config;
    public final String myPackageName;
    public final ComponentName redirectComponent;
    public final ComponentName chooserComponent;
    public ResolveInfo chooserResolveInfo;

    public IntentRedirector(Context context, ShareRouter router, ShareConfig config) {
        this.context = context;
        this.router = router;
        this.config = config;
        myPackageName = context.getPackageName();
        redirectComponent = new ComponentName(myPackageName, DisallowShareActivity.class.getName());
        chooserComponent = new ComponentName(myPackageName, ResolverActivity.class.getName());
    }

    public Intent redirect(Intent intent) {
        if (intent == null || !config.isEnabled() || !router.shouldHandle(intent)) {
            return intent;
        }
        if (router.isDocumentTreeIntent(intent)) {
            BaseConfig fileConfig = ConfigManager.getConfig("file_operation");
            if (fileConfig != null && fileConfig.isEnabled()) {
                Logger.info(TAG, "external storage not allowed: " + intent);
                return newIntent(redirectComponent, intent).putExtra("extra_not_allow_external_sdcard", true);
            }
        }
        Intent target = intent;
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Parcelable inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (!(inner instanceof Intent)) {
                return intent;
            }
            target = (Intent) inner;
        }
        String pkg = target.getComponent() != null ? target.getComponent().getPackageName() : target.getPackage();
        if (myPackageName.equals(pkg)) {
            return intent;
        }
        target.putExtra(EXTRA_CALLING_PACKAGE, myPackageName);
        boolean allowSystemApp = router.isBlockedIntent(target);
        if (pkg != null) {
            if (router.isAllowedToShareOut(pkg, allowSystemApp)) {
                return intent;
            }
            Logger.info(TAG, "share to " + pkg + " not allowed");
            return newIntent(redirectComponent, intent);
        }
        List<ResolveInfo> resolves = SandboxManager.getBasePackageManager().queryIntentActivities(target,
                PackageManager.MATCH_DEFAULT_ONLY);
        int allowed = 0;
        for (ResolveInfo info : resolves) {
            if (router.isAllowedToShareOut(info.activityInfo.packageName, allowSystemApp)) {
                allowed++;
            }
        }
        if (allowed == resolves.size()) {
            return intent;
        }
        if (allowed == 0) {
            return newIntent(redirectComponent, intent);
        }
        // 由SDK的选择器只列出允许的应用
        return newIntent(chooserComponent, intent).putExtra(Intent.EXTRA_INTENT, target)
                .putExtra(Intent.EXTRA_TITLE, intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    private Intent newIntent(ComponentName component, Intent from) {
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setFlags(from.getFlags());
        return intent;
    }

    public boolean shouldFilterShareApps() {
        return config.isEnabled() && (config.getMode() & 5) != 5;
    }

    public ComponentName getRedirectComponent() {
        return redirectComponent;
    }

    public ComponentName getChooserComponent() {
        return chooserComponent;
    }

    public ResolveInfo getChooserResolveInfo() {
        if (chooserResolveInfo == null) {
            ActivityInfo activityInfo = new ActivityInfo();
            activityInfo.packageName = myPackageName;
            activityInfo.name = chooserComponent.getClassName();
            activityInfo.applicationInfo = context.getApplicationInfo();
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = activityInfo;
            chooserResolveInfo = resolveInfo;
        }
        return chooserResolveInfo;
    }
}
