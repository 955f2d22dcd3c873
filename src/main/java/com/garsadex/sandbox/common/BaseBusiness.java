/*
 * Gives business modules a shared base: subclasses supply initBusiness, install hookers through a
 * guarded init-then-install call, and may override a no-op config-update callback.
 */
package com.garsadex.sandbox.common;

import android.text.TextUtils;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.hook.Hooker;

public abstract class BaseBusiness {

    public final String TAG = "BaseBusiness";

    public abstract void initBusiness();

    /**
     * Calls init before install on the same hooker. A null hooker, or any Throwable from either
     * call, yields false. A missing failure message is logged as an empty string.
     */
    public boolean installHooker(Hooker hooker) {

        boolean result = false;
        try {
            if (hooker != null) {
                hooker.init();
                result = hooker.install();
            }
        } catch (Throwable t) {
            final String msg = TextUtils.isEmpty(t.getMessage()) ? "" : t.getMessage();
            Logger.error(TAG, ("install Hooker failed,%s"), msg);
        }
        return result;
    }

    // 默认实现什么都不用干
    public void onConfigUpdated(){}
}
