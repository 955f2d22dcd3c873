package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class MethodHookHandler extends MethodHook
{
    public final DefaultClipBusiness owner;

    public MethodHookHandler(DefaultClipBusiness paramDefaultClipBusiness)
    {
        this.owner = paramDefaultClipBusiness;
    }

    @Override
    public Object invoke(Object paramObject, Method paramMethod, Object... paramArrayOfObject)
    {
        return DefaultClipBusiness.invokeDefaultProxy(this.owner, paramObject, paramMethod, paramArrayOfObject);
    }

    @Override
    public boolean isEnabled()
    {
        return DefaultClipBusiness.getConfig(this.owner).isMethodEnable(getMethodName());
    }

    @Override
    public String getMethodName()
    {
        return "hook_all";
    }
}
