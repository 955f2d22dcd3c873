/*
 * Runs a configured callback with each Activity just before Instrumentation.callActivityOnCreate
 * proceeds. invoke takes the Activity from the first argument and hands it to the ShareConfig's
 * SaveUserActivityToken callback when one is set, then delegates to the base MethodHook. isEnabled
 * gates the hook on the owner's ShareConfig being present and enabling this method name.
 */
package com.garsadex.sandbox.business.share;

import android.app.Activity;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;

public class CallActivityOnCreateHook extends MethodHook {

    public final InstrumentBusiness owner;

    public CallActivityOnCreateHook(InstrumentBusiness owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        Logger.debug("InstrumentBusinessProxy", getMethodName() + " hooked");
        Activity activity = (Activity) args[0];
        ShareConfig.SaveUserActivityTokenCallback callback = InstrumentBusiness.getConfig(owner).getSaveUserActivityTokenCallback();
        if (callback != null) {
            Logger.info("InstrumentBusinessProxy", "call onSaveUserActivityToken: " + activity);
            callback.onSaveUserActivityToken(activity);
        }
        // Delegates whether or not a callback exists, so activity creation always continues.
        return super.invoke(thisObject, method, args);
    }

    @Override
    public String getMethodName() {
        return "callActivityOnCreate";
    }

    @Override
    public boolean isEnabled() {
        ShareConfig config = InstrumentBusiness.getConfig(owner);
        return config != null && config.isMethodEnable(getMethodName());
    }

}
