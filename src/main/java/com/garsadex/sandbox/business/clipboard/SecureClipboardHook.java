package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;

import java.lang.reflect.Method;

public class SecureClipboardHook extends MethodHook {

  public final SecureClipboardBusiness owner;

  public SecureClipboardHook(SecureClipboardBusiness owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke(Object object, Method method, Object... args) {
    return SecureClipboardBusiness.invokeDefault(owner, object, method, args);
  }

  @Override
  public boolean isEnabled() {
    return SecureClipboardBusiness.getConfig(owner).isMethodEnable(getHookName());
  }

  @Override
  public String getHookName() {
    return "hook_all";
  }
}
