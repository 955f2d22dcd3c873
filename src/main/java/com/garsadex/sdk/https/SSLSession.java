/*
 * Holds an X.509 certificate as text together with its digest, and parses the text into an
 * X509Certificate through the standard CertificateFactory on request. An empty string or a parse
 * failure is logged and yields null.
 */
package com.garsadex.sdk.https;

import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SSLSession {
    public static final String TAG = "SSLSession";
    // X509证书字符串
    public String mX509;
    // X509证书的摘要信息
    public String mMessageDigest;

    public SSLSession() {}

    public SSLSession(String strX509, String strX509MessageDigest) {
        mX509 = strX509;
        mMessageDigest = strX509MessageDigest;
    }

    /**
     * 获取证书摘要信息
     * @return 摘要信息
     */
    public String getMessageDigest() {
        return mMessageDigest;
    }

    /**
     * 获取X509证书数据
     * @return X509证书数据
     */
    @SuppressWarnings("ConstantConditions")
    public X509Certificate getX509Certificate() {
        if (TextUtils.isEmpty(mX509)) {
            SFLogN.error(TAG, "mX509 is invalid");
            return null;
        }

        // The text is turned into bytes with the platform default charset before parsing.
        ByteArrayInputStream bais = new ByteArrayInputStream(mX509.getBytes());

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(bais);
        }catch (CertificateException e) {
            SFLogN.error(TAG, "Create X509 cert fail.", e);
        }
        return null;
    }

}
