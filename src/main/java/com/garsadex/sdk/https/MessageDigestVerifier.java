/*
 * Accepts a session only when its message digest equals the digest held by DataStorageManager.
 */
package com.garsadex.sdk.https;

import android.text.TextUtils;

import com.garsadex.sdk.storage.DataStorageManager;

public class MessageDigestVerifier implements CertificateVerifier {
    public final HttpConnect connection;

    public MessageDigestVerifier(HttpConnect connection) {
        this.connection = connection;
    }

    @Override
    public boolean verify(SSLSession session) {
        CharSequence storageDigest = DataStorageManager.getInstance().getMessageDigest();
        // TextUtils.equals compares the contents and also returns true when both values are null.
        if (TextUtils.equals(storageDigest, session.getMessageDigest())) {
            return true;
        } else {
            return false;
        }
    }
}
