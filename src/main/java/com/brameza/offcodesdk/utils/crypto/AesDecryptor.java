package com.brameza.offcodesdk.utils.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class AesDecryptor {

    public static byte[] decrypt(byte[] data, byte[] key, String iv) throws GeneralSecurityException {
        return AesEngine.process(data, key, iv, Cipher.DECRYPT_MODE);
    }
}
