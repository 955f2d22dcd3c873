package com.garsadex.sandbox.hook.webview;

import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.base.BinderHookStub;
import com.garsadex.sandbox.base.mirror.webview.WebViewFactory;

public class WebViewFactoryStub extends BinderHookStub {

  public WebViewFactoryStub(){
    super(WebViewFactory.sProviderInstance.get());
  }

  public static WebViewFactoryStub create(){
    if(!isProviderAvailable()){
      Logger.error("WebvFactorPvdStub","","");
      return null;
    }
    return new WebViewFactoryStub();
  }

  public static boolean isProviderAvailable() {
    return WebViewFactory.getProvider.call() != null;
  }

  @Override
  public boolean isHooked() {
    return WebViewFactory.sProviderInstance.get() == getProxy();
  }

  @Override
  public void hook() {
    WebViewFactory.sProviderInstance.set(getProxy());
  }
}
