/*
 * Forwards every intercepted call to the owning DefaultClipBusiness's proxy handler. It is active
 * only while the clipboard config enables the method name it reports.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class MethodHookHandler extends MethodHook
{
    public final DefaultClipBusiness owner;

    public MethodHookHandler(DefaultClipBusiness business)
    {
        this.owner = business;
    }

    @Override
    public Object invoke(Object object, Method method, Object... args)
    {
        return DefaultClipBusiness.invokeDefaultProxy(this.owner, object, method, args);
    }

    @Override
    public boolean isEnabled()
    {
        return DefaultClipBusiness.getConfig(this.owner).isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName()
    {
        // One fixed name covers all methods, so a single config entry turns the whole hook on or
        // off.
        return "hook_all";
    }
}
