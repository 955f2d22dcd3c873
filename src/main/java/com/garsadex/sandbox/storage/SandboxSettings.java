/*
 * Singleton facade over a pluggable StorageBackend. Each StorageBackend call is forwarded to the
 * backend set through setBackend. With no backend, the queries return null or false, and init,
 * release and refresh do nothing. The two directory getters instead fall back to the app's own
 * files directories, taken from SandboxManager's context.
 */
package com.garsadex.sandbox.storage;

import android.content.Context;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.storage.backend.StorageBackend;
import com.garsadex.sdk.device.DeviceIdCacheManager;

public class SandboxSettings implements StorageBackend {
    public StorageBackend backend;

    public static SandboxSettings instance;

    /**
     * 获取实例
     * @return SandboxSettings
     */
    public static SandboxSettings getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (SandboxSettings.class) {
                if (instance == null) {
                    instance = new SandboxSettings();
                }
            }
        }
        return instance;
    }

    /**
     * 设置存储后端
     * @param storageBackend 存储后端
     */
    public void setBackend(StorageBackend storageBackend) {
        // Replaces any previous backend without calling init, so the new backend is initialized
        // only through a later init call.
        backend = storageBackend;
    }

    @Override
    public void init(Context context) {
        if (backend != null) {
            backend.init(context);
        }
    }

    @Override
    public boolean isHandled(Object pathLikeObject) {
        return backend != null && backend.isHandled(pathLikeObject);
    }

    @Override
    public String resolvePath(String rawPath) {
        if (backend != null) {
            return backend.resolvePath(rawPath);
        } else {
            return null;
        }
    }

    /**
     * Resolves the path through the backend
     * @param rawPath 文件路径
     * @return 路径
     */
    public String mapPath(String rawPath) {
        // Forwards to backend.resolvePath, so it returns the same result as resolvePath.
        if (backend != null) {
            return backend.resolvePath(rawPath);
        }

        return null;
    }

    @Override
    public BaseBusiness getLocation() {
        if (backend != null) {
            return backend.getLocation();
        }

        return null;
    }

    @Override
    public void release(Object pathLikeObject) {
        if (backend != null) {
            backend.release(pathLikeObject);
        }
    }

    @Override
    public String getFilesPath() {
        if (backend != null) {
            return backend.getFilesPath();
        } else {
            // This fallback needs SandboxManager's context, which is set during sandbox init;
            // before that, ctx is null.
            final Context ctx = SandboxManager.getContext();
            return ctx.getFilesDir().getAbsolutePath();
        }
    }

    @Override
    public String getExternalFilesPath() {
        if (backend != null) {
            return backend.getExternalFilesPath();
        } else {
            final Context ctx = SandboxManager.getContext();
            return ctx.getExternalFilesDir(null).getAbsolutePath();
        }
    }

    @Override
    public String[] getRoots() {
        if (backend != null) {
            return backend.getRoots();
        }

        return null;
    }

    @Override
    public void refresh() {
        // ExternConfigManager calls this after a web-inject config update. With no backend, the
        // call has no effect.
        if (backend != null) {
            backend.refresh();
        }
    }

    /**
     * 读取宿主缓存的设备信息配置
     * @param key 配置键
     * @return 配置值
     */
    public String getString(String key) {
        return DeviceIdCacheManager.getInstance().getAndSaveCache(key);
    }

    public SandboxSettings() {}
}
