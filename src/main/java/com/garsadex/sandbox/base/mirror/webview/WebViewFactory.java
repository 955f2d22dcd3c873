package com.garsadex.sandbox.base.mirror.webview;

import com.garsadex.sandbox.base.reflect.RefClass;
import com.garsadex.sandbox.base.reflect.RefStaticMethod;
import com.garsadex.sandbox.base.reflect.RefStaticObject;

/**
 * android.webkit.WebViewFactory 镜像
 */
public class WebViewFactory {
    public static final Class<?> TYPE = RefClass.load("android.webkit.WebViewFactory");
    public static final RefStaticObject<Object> sProviderInstance = RefStaticObject.of(TYPE, "sProviderInstance");
    public static final RefStaticMethod<Object> getProvider = RefStaticMethod.of(TYPE, "getProvider", 0);
}
