package com.mirario.superapp.util;

import android.content.Context;

import java.io.File;

public class AppEnv {

    /**
     * 序列化数据的磁盘缓存目录
     */
    public static String getSerializeDataDiskCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "serialize");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
