package com.garsadex.sandbox.business.file;

import android.content.IContentProvider;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.base.reflect.RefObject;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.provider.ContentProviderHandler;
import com.garsadex.sandbox.business.file.provider.RestrictedProviderHandler;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.common.media.ProviderUris;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.proxy.activity.ActivityManagerHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 文件隔离业务：媒体库和下载的 provider 重定向到安全组件，禁止访问外部存储文档
 */
public class FileBusiness extends BaseBusiness {
    private static final String TAG = "FileBusiness";
    // 安全下载组件的 provider
    private static final String SAFE_DOWNLOADS_AUTHORITY = "com.garsadex.downloads";

    public static FileBusiness instance;
    public BaseConfig config = ConfigManager.getConfig("file_operation");
    public ActivityManagerHook activityManagerHooker;

    public static FileBusiness getInstance() {
        synchronized (FileBusiness.class) {
            if (null == instance) {
                instance = new FileBusiness();
            }
        }
        return instance;
    }

    public FileBusiness() {
        activityManagerHooker = ActivityManagerHook.getInstance();
        if (!installHooker(activityManagerHooker)) {
            Logger.error(TAG, "hook activityManagerService failed in file business");
        }
    }

    @Override
    public void initBusiness() {
        if (activityManagerHooker != null) {
            activityManagerHooker.addHook(new ContentProviderHook(this));
        }
    }

    /**
     * IActivityManager.getContentProvider 的 hook，包装返回的 ContentProviderHolder.provider
     */
    public static class ContentProviderHook extends MethodHook {
        private final FileBusiness owner;

        public ContentProviderHook(FileBusiness owner) {
            this.owner = owner;
        }

        @Override
        public String getMethodName() {
            return "getContentProvider";
        }

        @Override
        public boolean isEnabled() {
            return owner.config.isMethodEnable(getMethodName());
        }

        @Override
        public Object invoke(Object who, Method method, Object... args) {
            Object holder = super.invoke(who, method, args);
            int index = authorityIndex(args);
            if (holder == null || index < 0) {
                return holder;
            }
            String authority = (String) args[index];
            RefObject<Object> providerField = RefObject.of(holder.getClass(), "provider");
            Object provider = providerField == null ? null : providerField.get(holder);
            if (provider == null) {
                return holder;
            }
            InvocationHandler handler;
            if ("media".equals(authority) || "downloads".equals(authority)) {
                args[index] = "media".equals(authority) ? ProviderUris.AUTHORITY : SAFE_DOWNLOADS_AUTHORITY;
                Object redirect = null;
                try {
                    Object redirectHolder = super.invoke(who, method, args);
                    redirect = redirectHolder == null ? null : providerField.get(redirectHolder);
                } catch (Exception e) {
                    Logger.warn(TAG, "safe component provider " + args[index] + " not found", e);
                }
                args[index] = authority;
                handler = new ContentProviderHandler(authority, provider, redirect);
            } else if ("com.android.externalstorage.documents".equals(authority)) {
                handler = new RestrictedProviderHandler(authority, provider);
            } else {
                return holder;
            }
            Logger.info(TAG, "wrap provider " + authority);
            providerField.set(holder, Proxy.newProxyInstance(IContentProvider.class.getClassLoader(),
                    new Class<?>[]{IContentProvider.class}, handler));
            return holder;
        }

        // provider 名是参数中最后一个字符串（10 起前面多了 callingPackage）
        private static int authorityIndex(Object[] args) {
            for (int i = args.length - 1; i >= 0; i--) {
                if (args[i] instanceof String) {
                    return i;
                }
            }
            return -1;
        }
    }
}
