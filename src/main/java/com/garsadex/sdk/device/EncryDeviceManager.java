package com.garsadex.sdk.device;

/**
 * 设备标识加密(emmsdk)
 */
public class EncryDeviceManager {
    public static native String nEncryptoMobileId(String androidId);
}
