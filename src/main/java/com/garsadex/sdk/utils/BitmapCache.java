/*
 * Keeps bitmaps in memory under string keys, capped at a fraction of the maximum heap, by wrapping
 * a BitmapLruCache sized in kilobytes.
 */
package com.garsadex.sdk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    // LRU 缓存已经做了同步处理
    public final LruCache<String, Bitmap> cache;

    /**
     * @param percent 该值应该在 0.01 (1%) ~ 0.8 (80%) 之间
     */
    public BitmapCache(float percent) {
        if(percent < 0.01F || percent > 0.8F) {
            throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
        }

        // Limit in KB: a 262144 KB heap at percent 0.1 gives 26214.4, rounded to 26214; entry
        // sizes use the same unit.
        int cacheSizeK = Math.round(((float) Runtime.getRuntime().maxMemory() * percent) / 1024.F);
        SFLogN.info("BitmapCache", "maxMemory=%dk, percent=%f, cacheSize=%dk",
            Runtime.getRuntime().maxMemory() / 1024,
            percent, cacheSizeK);

        cache = new BitmapLruCache(this, cacheSizeK);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

}
