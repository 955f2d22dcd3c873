package com.brameza.offcodesdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ByteLoader {

    /**
     * 读取so生成的二维码文件字节，读不到时返回空数组
     */
    public static byte[] load(String path) {
        if (TextUtils.isEmpty(path)) {
            return new byte[0];
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
