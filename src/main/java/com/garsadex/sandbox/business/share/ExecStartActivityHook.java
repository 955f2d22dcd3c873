/*
 * Intercepts a call named execStartActivity and replaces its fifth argument with the Intent
 * returned by the share business's redirector, then hands every argument to the base hook's
 * invoke. Whether the hook is active is decided by the share configuration, keyed by the method
 * name.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

/*
 * Android 10 execStartActivity 的hook，替换启动用的Intent
 */

public class ExecStartActivityHook extends MethodHook {
    public final ShareBusiness shareBusiness;

    public ExecStartActivityHook(ShareBusiness shareBusiness) {

        this.shareBusiness = shareBusiness;
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        Logger.info("ShareBusiness", "android 10 execStartActivity");
        if (method.getName().equals("execStartActivity")) {
            // The cast needs at least five arguments with an Intent or null at index 4; otherwise
            // it throws ArrayIndexOutOfBoundsException or ClassCastException.
            args[4] = ShareBusiness.getRedirector(shareBusiness).redirect((Intent) args[4]);
            Logger.info("ShareBusiness", "hook execStartActivity success");
        }
        return super.invoke(thisObject, method, args);
    }

    @Override
    public boolean isEnabled() {
        return ShareBusiness.getConfig(shareBusiness).isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName() {
        return "execStartActivity";
    }
}
