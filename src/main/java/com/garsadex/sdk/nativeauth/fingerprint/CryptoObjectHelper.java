package com.garsadex.sdk.nativeauth.fingerprint;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.garsadex.sdk.utils.SFLogN;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 为指纹认证生成绑定AndroidKeyStore密钥的CryptoObject，失败时返回null(不带加密对象认证)
 */
public class CryptoObjectHelper {
    public static final String TAG = "CryptoObjectHelper";
    public static final String KEYSTORE_NAME = "AndroidKeyStore";
    public static final String KEY_NAME = "com.garsadex.sdk.nativeauth.fingerprint.key";
    public static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    public static class SingletonHolder {
        public static final CryptoObjectHelper INSTANCE = new CryptoObjectHelper();
    }

    public static CryptoObjectHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
            keyStore.load(null);
            Key key = keyStore.getKey(KEY_NAME, null);
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
                generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                key = generator.generateKey();
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return new FingerprintManagerCompat.CryptoObject(cipher);
        } catch (Exception e) {
            SFLogN.warn(TAG, "create CryptoObject failed, authenticate without crypto", e);
            return null;
        }
    }
}
