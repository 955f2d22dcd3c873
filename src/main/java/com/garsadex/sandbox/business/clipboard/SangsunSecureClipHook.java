package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.config.BaseConfig;

import java.lang.reflect.Method;

/**
 * Hands every intercepted Samsung clipboard call to SangsunSecureClipBusiness.
 */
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
    BaseConfig config = SangsunSecureClipBusiness.getClipConfig(owner);
    // Enabled only when a clipboard config exists and turns on hook_all.
    return config != null && config.isMethodEnable(getMethodName());
  }

  @Override
  public String getMethodName() {
    return "hook_all";
  }
}
