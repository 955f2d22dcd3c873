package com.brameza.offcodesdk.utils.crypto;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

public class RequestEncoder {

    /**
     * 请求体 [{method:{...}}] 转为 request 参数（Base64）
     */
    public static String encode(JSONArray jsonArray) {
        return CodecUtil.encode(jsonArray.toString().getBytes(StandardCharsets.UTF_8));
    }
}
