/*
 * Parses JSON text into an instance of a requested class using one shared Gson, created in the
 * static block or on first use.
 */
package com.brameza.offcodesdk.utils;

import com.google.gson.Gson;

public class JsonParser {


    public static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将json字符串转成对象
     */
    public static <T> T parse(String response, Class<T> t) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(response, t);

    }
}
