package com.garsadex.sandbox.hook.mount;

import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.IStorageManager;
import com.garsadex.sandbox.base.mirror.ServiceManager;
import com.garsadex.sdk.utils.SdkVersionUtils;

public class MountStub extends BinderHookStub {
  public MountStub() {
    super(getMountService());
  }

  public static MountStub create() {
    return new MountStub();
  }

  public static IInterface getMountService() {
    IBinder service = ServiceManager.getService.call("mount");
    if (SdkVersionUtils.isApi28OrLater()) {
      return IStorageManager.V28.asInterface.call(service);
    }
    return IStorageManager.V26.asInterface.call(service);
  }

  @Override
  public boolean isHooked() {
    IBinder mountService = ServiceManager.getService.call("mount");
    if(getOriginal() != null) {
      if (SdkVersionUtils.isApi28OrLater()) {
        return mountService == getOriginal();
      } else {
        return mountService == getOriginal();
      }
    }
    return false;
  }

  @Override
  public void hook() {
    replaceService("mount");
  }
}
