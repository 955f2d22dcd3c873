/*
 * Hooks the MiuiClipboardStub registry with one catch-all hook that blocks two stored-clip calls.
 * addData is swallowed and returns null, getData returns an empty list, and every other method is
 * forwarded unchanged to the object the call was made on. A single instance is built lazily. Its
 * config is read once from the "clipboard" section when it is constructed.
 */
package com.garsadex.sandbox.business.clipboard;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.hook.clipboard.MiuiClipboardStub;

import java.lang.reflect.Method;
import java.util.Collections;

public class MiuiClipBusiness extends BaseBusiness {

  public MiuiClipboardStub registry;
  /**
   * Set lazily in getInstance under the class lock; once it exists, later registry arguments are
   * ignored.
   */
  public static MiuiClipBusiness instance;
  public BaseConfig config;

  public MiuiClipBusiness(MiuiClipboardStub registry) {
    this.registry = registry;
    config = ConfigManager.getConfig("clipboard");
  }

  public static BaseConfig getClipConfig(MiuiClipBusiness business) {
    return business.config;
  }

  @Override
  public void initBusiness() {
    // Without a registry nothing is hooked, so the filter below is never reached.
    if (registry != null) {
      registry.addHook(new MiuiClipHook(this));
    }
  }

  public static Object invoke(MiuiClipBusiness business, Object object, Method method, Object[] args) {
    return business.invokeFiltered(object, method, args);
  }

  public static MiuiClipBusiness getInstance(MiuiClipboardStub registry) {
    synchronized (MiuiClipBusiness.class) {
      if (instance == null) {
        instance = new MiuiClipBusiness(registry);
      }
      return instance;
    }
  }

  private Object invokeFiltered(Object object, Method method, Object... args) {
    try {
      String methodName = method.getName();
      // Block adding and reading of stored clip data
      if(methodName.equals("addData")) {
        return null;
      }else if(methodName.equals("getData")){
        return Collections.emptyList();
      }
      // Forwarded to the receiver the hook was given, because this class keeps no target of its
      // own.
      return method.invoke(object, args);
    } catch (Throwable t) {
      // Any throwable, including reflection wrappers, is rethrown unchecked without declaring it.
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
