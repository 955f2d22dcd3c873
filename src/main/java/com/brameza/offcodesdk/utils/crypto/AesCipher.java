/*
 * Encrypts and decrypts UTF-8 text with AES, taking the key as an encoded string that CodecUtil
 * decodes to bytes and returning encoded ciphertext.
 */
package com.brameza.offcodesdk.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class AesCipher implements TextCipher
{

	@Override
	public String encrypt(String plainText, String pkey, String iv) {
		byte[] result = null;
		String data = "";
		try {
			// On GeneralSecurityException the failure is swallowed and an empty string is
			// returned.
			result = AesEngine.process(plainText.getBytes(StandardCharsets.UTF_8), CodecUtil.decode(pkey), iv, Cipher.ENCRYPT_MODE);
			data = CodecUtil.encode(result);
		} catch (GeneralSecurityException e) {
		}
		return data;
	}

	public String decrypt(String cipherText, String key, String iv) {

		byte[] result = null;
		String data = "";
		// Decoding runs outside the try, so any exception from it is not caught here; only cipher
		// errors are caught, and they yield "".
		byte[] sourceData = CodecUtil.decode(cipherText);
		byte[] keys = CodecUtil.decode(key);
		try {
			// 解密的方法 , 以解码后的加密串、密钥为参数进行解密。
			result = AesDecryptor.decrypt(sourceData, keys, iv);
			data = new String(result, StandardCharsets.UTF_8);

		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return data;

	}

}
