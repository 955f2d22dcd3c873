/*
 * Callback that accepts or rejects an SSLSession by returning true or false.
 */
package com.garsadex.sdk.https;

public interface CertificateVerifier {
    boolean verify(SSLSession session);
}
