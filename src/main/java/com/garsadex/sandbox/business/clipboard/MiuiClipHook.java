/*
 * Sends every intercepted call, after a debug log line, to MiuiClipBusiness's filter. The hook is
 * active only while the owner's clipboard config exists and enables the "hook_all" entry, so a
 * missing config switches it off.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;

public class MiuiClipHook extends MethodHook {

  public final MiuiClipBusiness owner;

  public MiuiClipHook(MiuiClipBusiness owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke(Object object, Method method, Object... args) {
    Logger.d("MiuiCLipBusiness","minu clip...");
    return MiuiClipBusiness.invoke(owner,object, method, args);
  }

  @Override
  public boolean isEnabled() {
    BaseConfig config = MiuiClipBusiness.getClipConfig(owner);
    return config != null && config.isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
