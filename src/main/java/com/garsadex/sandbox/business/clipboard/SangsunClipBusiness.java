/*
 * Filters calls on the SamsungClipboardStub's target so that copies and pastes go through
 * DefaultClipBusiness. Copy calls are converted to ClipData and stored with applyPrimaryClip,
 * paste calls read from DefaultClipBusiness, and isEnabled always answers false. For write calls,
 * bit value 1 of the "hook_all" flags decides the outcome: when it is clear, the call is answered
 * true here; when it is set, the call is forwarded to the target. A single instance is built
 * lazily.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.compat.clipboard.convert.ClipDataConverter;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.hook.clipboard.SamsungClipboardStub;

import java.lang.reflect.Method;

public class SangsunClipBusiness extends BaseBusiness {

  public static SangsunClipBusiness instance;
  public DefaultClipBusiness clipBusiness;
  public SamsungClipboardStub serviceHandle;
  public BaseConfig config;
  /**
   * Copied from the "hook_all" entry at construction. It stays 0 when the config or the entry is
   * missing, and then every flag check below takes the local path.
   */
  public int flags;
  public Context context;

  public SangsunClipBusiness(DefaultClipBusiness clipBusiness, SamsungClipboardStub serviceHandle) {
    this.clipBusiness = clipBusiness;
    this.serviceHandle = serviceHandle;

    config = ConfigManager.getConfig("clipboard");
    if (config != null && config.getEntry("hook_all") != null) {
      this.flags = config.getEntry("hook_all").getFlags();
    }
    context = SandboxManager.getContext();
  }

  public static BaseConfig getClipConfig(SangsunClipBusiness business) {
    return business.config;
  }

  @Override
  public void initBusiness() {
    if (serviceHandle != null) {
      serviceHandle.addHook(new SangsunClipHook(this));
    }
  }

  public static Object invoke(SangsunClipBusiness business, Object object, Method method, Object[] args) {
    return business.invokeFiltered(object, method, args);
  }

  public static SangsunClipBusiness getInstance(
      DefaultClipBusiness clipBusiness, SamsungClipboardStub serviceHandle) {
    synchronized (SangsunClipBusiness.class) {
      if (instance == null) {
        instance = new SangsunClipBusiness(clipBusiness, serviceHandle);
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
        // Example: with flags 0, 0 & 1 is 0 and true is returned here; with flags 1, execution
        // falls through to the forwarded call at the end.
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("SetClipboardData")) {
        // args[1] holds the service's own clip object. If conversion yields null, nothing is
        // stored, but the flag check still runs.
        ClipData clip = ClipDataConverter.toClipData(context, args[1]);
        if (clip != null) {
          clipBusiness.applyPrimaryClip(clip, context.getPackageName());
        }

        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("GetClipboardData")) {
        // Pastes do not consult the target: the stored clip is converted back to the service's
        // clip type.
        ClipData clip = clipBusiness.getPrimaryClip(context.getPackageName());
        return ClipDataConverter.fromClipData(context, clip);

      } else if (methodName.equals("SetClipboardDataOriginalToEx")) {
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
        ClipData clip = ClipDataConverter.toClipData(context, args[1]);
        if (clip != null) {
          clipBusiness.applyPrimaryClip(clip, context.getPackageName());
        }
        if ((flags & 1) == 0) {
          return true;
        }
      } else if (methodName.equals("getDataSize")) {
        // Reports 1 when DefaultClipBusiness holds a primary clip for this package and 0
        // otherwise.
        return clipBusiness.hasPrimaryClip(context.getPackageName()) ? 1 : 0;
      } else if (methodName.equals("addClip")) {
        // With bit 1 clear, the clip is filtered first. A null result drops it and reports
        // success; otherwise the filtered clip reaches the target through the mirrored addClip.
        // With bit 1 set, the original call is forwarded as it is.
        if ((flags & 1) == 0) {
          ClipData clipData = clipBusiness.filterClipData((ClipData) args[0]);
          if (clipData != null) {
            return IClipboardService.IClipboardServiceA.addClip.call(serviceHandle.getTarget(), clipData,
                args[1]);
          } else {
            return true;
          }
        }
      }
      // Every call not answered above goes to the stub's target, not to the object the hook
      // received.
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
