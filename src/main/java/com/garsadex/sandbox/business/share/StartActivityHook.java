/*
 * Hooks startActivity: invoke lets ActivityShareBusiness rewrite the Intent inside the argument
 * array, then calls the original method with those modified args. The hook runs only while the
 * share config enables this method name.
 */
package com.garsadex.sandbox.business.share;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class StartActivityHook extends MethodHook {
    public final ActivityShareBusiness business;

    public StartActivityHook(ActivityShareBusiness business) {
        super();
        this.business = business;
    }

    @Override
    public String getMethodName() {
        return "startActivity";
    }

    @Override
    public boolean isEnabled() {
        return ActivityShareBusiness.getShareConfig(business).isMethodEnable(getMethodName());
    }


    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        ActivityShareBusiness.modifyArgs(business, args);
        return super.invoke(thisObject, method, args);
    }
}
