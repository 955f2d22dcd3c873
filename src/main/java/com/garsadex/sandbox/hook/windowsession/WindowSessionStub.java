package com.garsadex.sandbox.hook.windowsession;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.ViewRootImpl;
import com.garsadex.sandbox.base.mirror.WindowManagerGlobal;
import com.garsadex.sdk.utils.SdkVersionUtils;

public class WindowSessionStub extends BinderHookStub {

  public WindowSessionStub(Object windowSession) {
    super(windowSession);
  }

  public static WindowSessionStub create() {
    return  new WindowSessionStub(getWindowSession());
  }

  public static Object getWindowSession() {
    if (SdkVersionUtils.isBelowAndroid41() ) {
      Object windowSession = ViewRootImpl.getWindowSession.call(SandboxManager.getContext().getMainLooper());
      Logger.info("WindowSessionStub", "getWindowSession below version 4.1 success");
      return  windowSession;
    } else if (SdkVersionUtils.isAndroid42()) {
      Object windowSession =  WindowManagerGlobal.V17.getWindowSession.call(SandboxManager.getContext().getMainLooper());
      Logger.info("WindowSessionStub", "getWindowSession version 4.2 success");
      return windowSession;
    } else {
      Object windowSession = WindowManagerGlobal.V23.getWindowSession.call();
      Logger.info("WindowSessionStub", "getWindowSession above version 4.2 success");
      return windowSession;
    }
  }

  @Override
  public boolean isHooked() {
    return  getWindowSession() == getProxy();
  }

  @Override
  public void hook() {
    if (SdkVersionUtils.isBelowAndroid41() ) {
      ViewRootImpl.sWindowSession.set(getProxy());
      Logger.info("WindowSessionStub", "replace WindowSession below version 4.1 success");
    } else if (SdkVersionUtils.isAndroid42()) {
      WindowManagerGlobal.V17.sWindowSession.set(getProxy());
      Logger.info("WindowSessionStub", "replace WindowSession version 4.2 success");
    } else {
      WindowManagerGlobal.V23.sWindowSession.set(getProxy());
      Logger.info("WindowSessionStub", "replace WindowSession above version 4.2 success");
    }
  }
}
