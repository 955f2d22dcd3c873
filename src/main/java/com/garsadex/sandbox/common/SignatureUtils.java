/*
 * Derives hex fingerprints of the app's signing certificate. getPublicKeyHash parses the first
 * signature as X.509 and hex-encodes its encoded public key. getSignatureMd5 hashes that hex text
 * with MD5 and keeps a prefix. A non-null cachedSignatures skips the PackageManager query, and
 * exceptions the methods catch become an empty string.
 */
package com.garsadex.sandbox.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {

    private final static char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For byte 0xA7 (-89), sign
     * extension gives 0xFFFFFFA7; >>> 4 and & 0xf give 0xA, and & 0xf alone gives 0x7, so the
     * output is "A7". The result is always twice the input length.
     */
    public static String toHexString(byte[] b) {
        //new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
        char[] resultCharArray =new char[b.length * 2];
        int index = 0;
        //遍历字节数组，通过位运算转换成字符放到字符数组中去
        for (byte aB : b) {
            resultCharArray[index++] = hexDigits[aB>>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[aB& 0xf];
        }

        //字符数组组合成字符串返回
        return new String(resultCharArray);
    }

    /**
     * 获取签名公钥的md5，十六进制大写字符，取前16位
     */
    public static String getSignatureMd5(Context context) {
        // MD5 yields 16 bytes, which is 32 hex characters. Only the first 16 characters, covering
        // the first 8 digest bytes, are returned.
        try {
            String signature = getPublicKeyHash(context);
            MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
            // The input is hex text made only of ASCII digits and letters, so the default charset
            // of getBytes does not change the bytes hashed.
            messageDigest.update(signature.getBytes());
            byte[] md = messageDigest.digest();
            String info = toHexString(md);
            return info.substring(0, 16);

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    // 预设的签名信息，为空时向PackageManager查询
    public static Signature[] cachedSignatures;

    public static String getPublicKeyHash(Context context) {
        try {
            // When cachedSignatures is set it is used as-is and the context is never dereferenced.
            final Signature[] signatures = (null == cachedSignatures) ?
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures :
                    cachedSignatures;

            // Only the first signature is used. An empty array throws inside the try and ends in
            // the empty-string result, like any other exception here.
            Signature signature = signatures[0];
            final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return toHexString(certificate.getPublicKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
