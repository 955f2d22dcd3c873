package com.garsadex.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ObfuscateHelper {
    /**
     * 还原混淆的字符串常量：以0结尾，obfuscated时逐字节与前一个密文字节异或
     */
    public static String OBFUSCATION_JAVASTRING(boolean obfuscated, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int prev = 0x5A;
        for (byte b : data) {
            if (b == 0) {
                break;
            }
            out.write(obfuscated ? (b ^ prev) : b);
            prev = b;
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
