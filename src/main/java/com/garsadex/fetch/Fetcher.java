package com.garsadex.fetch;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 解析字符串，检查是否为json对象或数组
 */
public class Fetcher {
    public FetchResult fetch(String text) throws JSONException {
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        boolean valid = (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray)
                && tokener.nextClean() == 0;
        return new FetchResult(valid);
    }
}
