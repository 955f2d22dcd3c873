package com.garsadex.sandbox.business.screencapture;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.hook.windowsession.WindowSessionStub;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;

public class ScreenCaptureBusiness extends BaseBusiness {

  private static final String TAG = "ScreenCaptureBusiness";
  public static ScreenCaptureBusiness instance;
  public WindowSessionStub windowSessionHooker;
  public BaseConfig config;

  public ScreenCaptureBusiness() {
    this.config = ConfigManager.getConfig("capture_screen");
    assert config != null;

    if (!config.isHookEnabled()) {
      Logger.warn(TAG, "screenCapture hook invalid by config");
      return;
    }

    Logger.info(TAG, "screenCapture hook valid, config " + config.toString());
    boolean hooked;
    windowSessionHooker = WindowSessionStub.create();
    hooked = installHooker(windowSessionHooker);

    if (hooked) {
      Logger.info(TAG, "hook window session screenCapture success");
    } else {
      Logger.error(TAG, "hook window session screenCapture failed");
    }
  }

  @Override
  public void initBusiness() {
    if (windowSessionHooker != null) {
      windowSessionHooker.addHook(new ScreenCaptureHooker(this));
    }
  }

  @Override
  public void onConfigUpdated() {
    BaseConfig captureConfig = ConfigManager.getConfig("capture_screen");
    Activity topActivity = Foreground.get().getTopActivity();
    if (topActivity == null) {
      return;
    }
    Logger.info(TAG, "ScreenCapture onConfigUpdated to response Emmpolicy");
    WindowManager.LayoutParams lp = topActivity.getWindow().getAttributes();
    if (lp != null) {
      if (captureConfig.isEnabled()) {
        topActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Logger.info(TAG, "ScreenCapture onConfigUpdated to set screen forbidden valid");
        lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
      } else {
        topActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Logger.info(TAG, "ScreenCapture onConfigUpdated to set screen forbidden invalid");
        lp.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
      }
    }

    View decorView = topActivity.getWindow().getDecorView();
    if (null == decorView) {
      Logger.warn(TAG, "ScreenCapture onConfigUpdated failed, getDecorView return null");
      return;
    }
    try {
      Logger.info(TAG, "ScreenCapture onConfigUpdated to updateViewLayout");
      //这里调面要加try{}catch
      topActivity.getWindowManager().updateViewLayout(decorView, lp);
    } catch (Exception e) {
      Logger.error(TAG, "ScreenCapture updateViewLayout failed", e);
    }
  }

  public static ScreenCaptureBusiness getInstance() {
    synchronized (ScreenCaptureBusiness.class) {
      if (null == instance) {
        instance = new ScreenCaptureBusiness();
      }
    }

    return instance;
  }

  /**
   * 给参数中的第一个 WindowManager.LayoutParams 加上 FLAG_SECURE
   *
   * @param args WindowSession 方法参数
   */
  private void addFlagSecure(Object[] args) {
    Logger.debug(TAG, "addFlagSecure called");
    if (args != null) {
      for (Object arg : args) {
        if (arg instanceof WindowManager.LayoutParams) {
          WindowManager.LayoutParams lp = (WindowManager.LayoutParams) arg;
          Logger.debug(TAG, "addFlagSecure  WindowManager.LayoutParams.FLAG_SECURE");
          lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
          break;
        }
      }
    }
  }

  /**
   * WindowSession hooker
   */
  private static class ScreenCaptureHooker extends MethodHook {

    private final ScreenCaptureBusiness owner;

    public ScreenCaptureHooker(ScreenCaptureBusiness owner) {
      this.owner = owner;
    }

    @Override
    public Object invoke(Object target, Method method, Object... args) {
      Logger.warn(TAG, "WindowSession method called:%s config: %s", method.getName(), owner.config);
      if (owner.config != null && owner.config.isEnabled()) {
        owner.addFlagSecure(args);
      }
      return super.invoke(target, method, args);
    }

    @Override
    public String getMethodName() {
      return "hook_all";
    }

    @Override
    public boolean isEnabled() {
      return owner.config.isMethodEnable(getMethodName());
    }
  }
}
