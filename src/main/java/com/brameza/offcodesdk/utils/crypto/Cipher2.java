package com.brameza.offcodesdk.utils.crypto;

public interface Cipher2 {

    String encrypt(String plainText, String key, String iv);
}
