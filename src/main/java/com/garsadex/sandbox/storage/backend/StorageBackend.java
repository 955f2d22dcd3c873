package com.garsadex.sandbox.storage.backend;

import android.content.Context;

import com.garsadex.sandbox.common.BaseBusiness;

/**
 * 存储抽象接口
 */
public interface StorageBackend {
    /**
     * 初始化后端存储工具
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 判断是否被处理过
     * @param pathLikeObject 路径
     * @return 布尔值
     */
    boolean isHandled(Object pathLikeObject);

    /**
     * 路径解析
     * @param rawPath 文件路径
     * @return 路径
     */
    String resolvePath(String rawPath);

    /**
     * 获取地址
     * @return 地址
     */
    BaseBusiness getLocation();

    /**
     * 释放地址
     * @param pathLikeObject 文件路径
     */
    void release(Object pathLikeObject);

    /// special paths
    String getFilesPath();
    /**
     * Together with getFilesPath, this is the only method SandboxSettings answers itself, from the
     * app's directories, when no backend is set.
     */
    String getExternalFilesPath();

    /// refresh backend
    void refresh();
    /// root paths
    String[] getRoots();

}
