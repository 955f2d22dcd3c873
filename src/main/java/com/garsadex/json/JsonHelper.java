package com.garsadex.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {
    private final Gson mGson = new Gson();

    public String toJson(Object obj) {
        return mGson.toJson(obj);
    }

    public String toJson(Object obj, Type type) {
        return mGson.toJson(obj, type);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }
}
