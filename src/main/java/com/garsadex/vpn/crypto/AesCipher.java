package com.garsadex.vpn.crypto;

import com.garsadex.sdk.https.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC/PKCS5 流加解密，密钥取 SHA-256(key)，IV 取 MD5(key)
public class AesCipher {

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AesCipher(String key) throws GeneralSecurityException {
        byte[] raw = key.getBytes();
        keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(raw), "AES");
        ivSpec = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(raw));
    }

    public void encrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException {
        crypt(Cipher.ENCRYPT_MODE, in, out);
    }

    public void decrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException {
        crypt(Cipher.DECRYPT_MODE, in, out);
    }

    private void crypt(int mode, InputStream in, OutputStream out) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, keySpec, ivSpec);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            byte[] block = cipher.update(buf, 0, n);
            if (block != null) {
                out.write(block);
            }
        }
        out.write(cipher.doFinal());
        out.flush();
    }

    public static String toHex(byte[] data) {
        return HttpRequest.toHexString(data);
    }

    public static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
