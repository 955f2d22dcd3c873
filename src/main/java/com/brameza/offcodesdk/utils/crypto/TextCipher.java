package com.brameza.offcodesdk.utils.crypto;

public interface TextCipher {

    String encrypt(String plainText, String key, String iv);
}
