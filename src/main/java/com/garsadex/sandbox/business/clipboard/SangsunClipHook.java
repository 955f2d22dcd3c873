package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class SangsunClipHook extends MethodHook {

  public final SangsunClipBusiness owner;

  public SangsunClipHook(SangsunClipBusiness owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke(Object object, Method method, Object... args) {
    return SangsunClipBusiness.invoke(owner,object, method, args);
  }

  @Override
  public boolean isEnabled() {
    return SangsunClipBusiness.getClipConfig(owner).isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
