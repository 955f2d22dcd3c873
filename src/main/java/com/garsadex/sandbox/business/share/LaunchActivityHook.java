/*
 * Hooks handleLaunchActivity by passing the first argument to ParamGuard.check, logging, and
 * delegating to the base invoke with the arguments unchanged. Activation is read from the share
 * configuration by method name.
 */
package com.garsadex.sandbox.business.share;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.common.utils.ParamGuard;

import java.lang.reflect.Method;

/*
 * 9.0处理activity方法的hook
 */

public class LaunchActivityHook extends MethodHook {
    public final ShareBusiness shareBusiness;

    public LaunchActivityHook(ShareBusiness shareBusiness) {
        this.shareBusiness = shareBusiness;
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        // Indexing args[0] throws if the call has no arguments.
        ParamGuard.check(args[0]);
        Logger.info("ShareBusiness", "android 9.0 handleLaunchActivity");
        return super.invoke(thisObject, method, args);
    }

    @Override
    public boolean isEnabled() {
        return ShareBusiness.getConfig(shareBusiness).isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName() {
        return "handleLaunchActivity";
    }
}
