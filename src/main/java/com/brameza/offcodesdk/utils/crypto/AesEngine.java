package com.brameza.offcodesdk.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEngine {

    /**
     * AES/CBC/PKCS5Padding，mode 为 Cipher.ENCRYPT_MODE(1) 或 Cipher.DECRYPT_MODE(2)
     */
    public static byte[] process(byte[] data, byte[] key, String iv, int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
