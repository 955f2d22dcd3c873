/*
 * Applies the same call filtering as SangsunClipBusiness, but stores and reads clips through
 * SecureClipboardBusiness. Copies therefore feed the secure clipboard, and pastes return its
 * current primary clip. isEnabled always answers false, and write calls are answered true locally
 * unless bit value 1 of the "hook_all" flags is set. addClip is filtered whatever the flags are. A
 * single instance is built lazily.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sandbox.base.reflect.RefMethod;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.compat.clipboard.convert.ClipDataConverter;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.hook.clipboard.SamsungClipboardStub;

import java.lang.reflect.Method;

public class SangsunSecureClipBusiness extends BaseBusiness {

  public static SangsunSecureClipBusiness instance;
  public SecureClipboardBusiness clipboardMonitor;
  public SamsungClipboardStub serviceHandle;
  public BaseConfig config;
  /**
   * Taken from the "hook_all" entry. It stays 0 when the config or the entry is absent, so the
   * write calls below return true without reaching the target.
   */
  public int flags;
  public Context context;

  public SangsunSecureClipBusiness(SecureClipboardBusiness clipboardMonitor, SamsungClipboardStub serviceHandle) {
    this.clipboardMonitor = clipboardMonitor;
    this.serviceHandle = serviceHandle;

    config = ConfigManager.getConfig("clipboard");
    if (config != null && config.getEntry("hook_all") != null) {
      this.flags = config.getEntry("hook_all").getFlags();
    }
    context = SandboxManager.getContext();
  }

  public static BaseConfig getClipConfig(SangsunSecureClipBusiness business) {
    return business.config;
  }

  @Override
  public void initBusiness() {
    if (serviceHandle != null) {
      serviceHandle.addHook(new SangsunSecureClipHook(this));
    }
  }

  public static Object invoke(SangsunSecureClipBusiness business, Object object, Method method, Object[] args) {
    return business.invokeFiltered(object, method, args);
  }

  public static SangsunSecureClipBusiness getInstance(
      SecureClipboardBusiness clipboardMonitor, SamsungClipboardStub serviceHandle) {
    synchronized (SangsunSecureClipBusiness.class) {
      if (instance == null) {
        instance = new SangsunSecureClipBusiness(clipboardMonitor, serviceHandle);
      }
      return instance;
    }
  }

  private Object invokeFiltered(Object object, Method method, Object... args) {
    try {
      String methodName = method.getName();
      Logger.d("SangsunClipBusiness", "invoke " + methodName);
      if (methodName.equals("isEnabled")) {
        return false;
      } else if (methodName.equals("setData")) {
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("SetClipboardData")) {
        ClipData clip = ClipDataConverter.toClipData(context, args[1]);
        if (clip != null) {
          clipboardMonitor.setPrimaryClip(clip, context.getPackageName());
        }

        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("GetClipboardData")) {
        // The read takes no package name, unlike the writes and the size query.
        ClipData clip = clipboardMonitor.getPrimaryClip();
        return ClipDataConverter.fromClipData(context, clip);

      } else if (methodName.equals("SetClipboardDataOriginalToEx")) {
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
        // If conversion of args[1] yields null, nothing is stored, but the flag check still
        // decides the return.
        ClipData clip = ClipDataConverter.toClipData(context, args[1]);
        if (clip != null) {
          clipboardMonitor.setPrimaryClip(clip, context.getPackageName());
        }
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("getDataSize")) {
        // Answers 1 or 0 from the secure clipboard's state for this package, without asking the
        // target.
        return clipboardMonitor.hasPrimaryClip(context.getPackageName()) ? 1 : 0;
      } else if (methodName.equals("addClip")) {
        // The clip is filtered before it can reach the system clipboard. A null result drops it
        // and returns true.
        ClipData clipData = clipboardMonitor.filterForSystemClipboard((ClipData) args[0]);
        if (clipData != null) {
          RefMethod<Void> addClip = IClipboardService.IClipboardServiceA.addClip;
          // When the mirrored addClip is unresolved, the filtered clip replaces args[0] and the
          // intercepted method is invoked directly. Either way, only the filtered clip is passed
          // on.
          if (addClip != null) {
            return addClip.call(serviceHandle.getTarget(), clipData,
                args[1]);
          } else {
            args[0] = clipData;
            return method.invoke(serviceHandle.getTarget(), args);
          }
        } else {
          return true;
        }
      }
      // Remaining calls, and writes with bit 1 set, go to the stub's target rather than to the
      // received object.
      return method.invoke(serviceHandle.getTarget(), args);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
