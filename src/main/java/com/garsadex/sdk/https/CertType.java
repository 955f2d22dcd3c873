/*
 * Certificate kinds, each carrying an integer code that intValue returns and valueOf(int) maps
 * back to a constant.
 */
package com.garsadex.sdk.https;

public enum  CertType {
    /**
     * 未知证书类型
     */
    CERT_TYPE_NONE(-1),
    /**
     *商用密码证书
     */
    CERT_TYPE_BUS(0),
    /**
     * 国密证书
     */
    CERT_TYPE_GM(1);

    public int mValue;

    CertType(int value) {
        mValue = value;
    }

    public int intValue() {
        return mValue;
    }

    /**
     * -4 to -1 map to CERT_TYPE_NONE, and 0 and 1 map to their own types; any other value, such as
     * -5 or 2, throws IllegalArgumentException.
     */
    public static CertType valueOf(int value) {
        switch (value) {
            // 所有负值均视为未知类型
            case -4:
            case -3:
            case -2:
            case -1:
                return CERT_TYPE_NONE;
            case 0: //RSA证书
                return CERT_TYPE_BUS;
            case 1: //SM2证书
                return CERT_TYPE_GM;
        }
        throw new IllegalArgumentException("CertType valueOf failed, invalid value = " + value);
    }
}
