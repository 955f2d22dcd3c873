/*
 * LruCache weighing each bitmap by its memory in KB, so maxSize is a KB budget rather than an
 * entry count.
 */
package com.garsadex.sdk.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    public final BitmapCache owner;

    @Override
    public int sizeOf(String key, Bitmap value) {
        return sizeInKb(key, value);
    }

    // 以 KB 计，最小为 1
    public int sizeInKb(String key, Bitmap bitmap) {
        // Integer division floors: a 600-byte bitmap gives 0, raised to 1 below.
        int size = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? bitmap.getAllocationByteCount() : bitmap.getByteCount()) / 1024;
        return size <= 0 ? 1 : size;
    }

}
