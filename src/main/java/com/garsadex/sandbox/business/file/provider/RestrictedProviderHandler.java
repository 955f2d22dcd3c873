/*
 * Wraps a provider object as a reflection InvocationHandler that rejects calls for the
 * "com.android.externalstorage.documents" authority with a RemoteException and forwards calls for
 * any other authority to delegate.
 */
package com.garsadex.sandbox.business.file.provider;

import android.os.RemoteException;

import com.garsadex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Delegate provider implementation. Limits external storage access.
 */
public class RestrictedProviderHandler implements InvocationHandler {

    public final String authority;
    public final Object delegate;

    public RestrictedProviderHandler(String authority, Object delegate) {
        this.authority = authority;
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        // asBinder is forwarded even for the blocked authority, so the proxy still exposes the
        // delegate's binder.
        if ("asBinder".equals(methodName)) {
            return ReflectionUtils.invoke(delegate, method, args);
        }

        if ("com.android.externalstorage.documents".equals(authority)) {
            throw new RemoteException("not support  access external storage in safe app!");
        }

        return ReflectionUtils.invoke(delegate, method, args);
    }
}
