package com.garsadex.sdk.https;

/**
 * 证书引擎类型
 */
public enum CertEngineType {
    ENGINE_SKF_SM2,         // SKF接口 国密证书
    ENGINE_SKF_RSA,         // SKF接口 RSA证书
    ENGINE_SKF_UNCERTAIN,   // SKF接口 证书类型未知
    ENGINE_SW_SM2,          // 三未软证书 国密
    ENGINE_SW_RSA,          // 三未软证书 RSA
    ENGINE_SKF_CCORE_SM2    // CCORE SKF 国密
}
