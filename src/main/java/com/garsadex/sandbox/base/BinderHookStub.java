package com.garsadex.sandbox.base;

import android.content.pm.ParceledListSlice;
import android.os.IBinder;

import com.garsadex.sandbox.base.hook.Hooker;
import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.base.mirror.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 以动态代理替换系统服务接口，按方法名把调用分给已注册的 MethodHook
 */
public abstract class BinderHookStub implements Hooker {

    private final Object target;
    private final Object proxy;
    private IBinder binder;
    private final Map<String, MethodHook> hooks = new HashMap<>();

    public BinderHookStub(Object target) {
        this.target = target;
        this.proxy = newProxy(target);
    }

    /**
     * 为 base 建一个代理，调用经本类的 hook 表分发
     */
    protected Object newProxy(final Object base) {
        if (base == null) {
            return null;
        }
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        for (Class<?> c = base.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return Proxy.newProxyInstance(base.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                (p, method, args) -> dispatch(base, method, args == null ? new Object[0] : args));
    }

    protected Object dispatch(Object base, Method method, Object[] args) throws Throwable {
        MethodHook hook;
        synchronized (hooks) {
            hook = hooks.get(method.getName());
            if (hook == null) {
                hook = hooks.get(MethodHook.HOOK_ALL);
            }
        }
        if (hook != null && hook.isEnabled()) {
            Object result = hook.invoke(base, method, args);
            return result instanceof List && method.getReturnType() == ParceledListSlice.class
                    ? new ParceledListSlice<>((List) result) : result;
        }
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public void addHook(MethodHook hook) {
        synchronized (hooks) {
            hooks.put(hook.getMethodName(), hook);
        }
    }

    public Object getProxy() {
        return proxy;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * replaceService 放进 ServiceManager 缓存的 binder
     */
    public IBinder getOriginal() {
        return binder;
    }

    /**
     * 用 queryLocalInterface 返回代理的 binder 替换 ServiceManager 缓存中的服务
     */
    public void replaceService(String name) {
        final IBinder raw = ServiceManager.getService.call(name);
        if (raw == null || proxy == null) {
            return;
        }
        binder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (p, method, args) -> {
                    if ("queryLocalInterface".equals(method.getName())) {
                        return proxy;
                    }
                    try {
                        return method.invoke(raw, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        ServiceManager.sCache.get().put(name, binder);
    }
}
