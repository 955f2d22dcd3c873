/*
 * Replaces the single best match from PackageManager.resolveIntent when that match may not receive
 * the share. For intents the ShareRouter handles, a result that is neither the redirect nor the
 * chooser component, and that passes isAllowedToShareOut, is returned as is. Otherwise the
 * candidates are re-queried through the owner's PackageManager and reduced to null, the one match,
 * or a chooser entry. Unhandled intents pass straight to the original call.
 */
package com.garsadex.sandbox.business.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class ResolveIntentHook extends MethodHook {

    public final PackageManagerBusiness owner;

    public ResolveIntentHook(PackageManagerBusiness owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getMethodName() {
        return "resolveIntent";
    }

    @Override
    public boolean isEnabled() {
        return PackageManagerBusiness.getShareConfig(owner).isMethodEnable(getMethodName());
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {

        if (PackageManagerBusiness.getRouter(owner).shouldHandle((Intent) args[0])) {
            Intent intent = (Intent) args[0];
            Logger.info("PackageManagerBusinessProxy", "resolveIntent: " + intent);

            boolean allowSystemApp = PackageManagerBusiness.getRouter(owner).isBlockedIntent(intent);

            ResolveInfo resolveInfo = (ResolveInfo) super.invoke(thisObject, method, args);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                ComponentName cn = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                // Matching the redirect or chooser component also forces the fallback, so this
                // path never returns those components directly.
                boolean isTargetActivity =
                        cn.equals(PackageManagerBusiness.getRedirector(owner).getRedirectComponent()) || cn.equals(PackageManagerBusiness.getRedirector(owner).getChooserComponent());

                if (!isTargetActivity && PackageManagerBusiness.getRouter(owner).isAllowedToShareOut(resolveInfo.activityInfo.packageName, allowSystemApp)) {
                    return resolveInfo;
                } else {
                    List<ResolveInfo> list = PackageManagerBusiness.getPackageManager(owner).queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // The fallback goes by count: zero candidates give null, one is returned
                    // directly, and two or more yield the redirector's chooser ResolveInfo.
                    if (list.size() <= 0) {
                        return null;
                    } else if (list.size() == 1) {
                        return list.get(0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // From API 17 a copy is made with the ResolveInfo copy constructor, so
                        // callers can't alter the redirector's chooser instance.
                        return new ResolveInfo(PackageManagerBusiness.getRedirector(owner).getChooserResolveInfo());
                    } else {
                        return PackageManagerBusiness.getRedirector(owner).getChooserResolveInfo();
                    }
                }
            }
            // A null result, or one without activityInfo, is passed back untouched.
            return resolveInfo;
        }

        return super.invoke(thisObject, method, args);
    }
}
