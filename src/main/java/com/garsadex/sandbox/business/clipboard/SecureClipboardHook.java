/*
 * Passes every intercepted call, with its receiver and arguments, to
 * SecureClipboardBusiness.invokeProxy. The hook is active while the owner's config enables the
 * "hook_all" entry.
 */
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
    return SecureClipboardBusiness.invokeProxy(owner, object, method, args);
  }

  @Override
  public boolean isEnabled() {
    return SecureClipboardBusiness.getConfig(owner).isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
