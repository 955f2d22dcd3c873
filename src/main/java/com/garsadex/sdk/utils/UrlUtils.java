package com.garsadex.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        return Uri.parse(url).getHost();
    }
}
