package com.garsadex.lifecyclemonitor;

import android.app.Application;
import android.content.Context;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.SFLogN;

/**
 * 在Application上注册Foreground
 */
public class ActivityLifeManager {
    private static boolean sRegistered;

    public static synchronized void init() {
        if (sRegistered) {
            return;
        }
        Context context = GarsadexCore.getContext();
        if (!(context instanceof Application)) {
            SFLogN.error2("ActivityLifeManager", "init failed", "context is not Application: " + context);
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(Foreground.get());
        sRegistered = true;
    }
}
