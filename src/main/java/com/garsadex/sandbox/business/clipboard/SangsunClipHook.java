/*
 * Routes every call caught by the stub to SangsunClipBusiness.invoke. The hook is enabled only
 * while the owner's clipboard config exists and enables "hook_all".
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.config.BaseConfig;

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
    BaseConfig config = SangsunClipBusiness.getClipConfig(owner);
    return config != null && config.isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
