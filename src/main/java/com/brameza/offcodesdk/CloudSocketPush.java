package com.brameza.offcodesdk;

/**
 * 云端推送的支付结果
 */
public class CloudSocketPush {

    public static class MsgContent {
    }
}
