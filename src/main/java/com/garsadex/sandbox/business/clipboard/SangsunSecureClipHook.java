package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class SangsunSecureClipHook extends MethodHook {

  public final SangsunSecureClipBusiness owner;

  public SangsunSecureClipHook(SangsunSecureClipBusiness owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke(Object object, Method method, Object... args) {
    return SangsunSecureClipBusiness.invoke(owner,object, method, args);
  }

  @Override
  public boolean isEnabled() {
    return SangsunSecureClipBusiness.getClipConfig(owner).isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
