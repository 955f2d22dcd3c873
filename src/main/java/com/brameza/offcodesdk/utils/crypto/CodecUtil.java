package com.brameza.offcodesdk.utils.crypto;

import android.util.Base64;

public class CodecUtil {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
