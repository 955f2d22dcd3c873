package com.garsadex.sdk.utils.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 应用图标Drawable，可取回原始Bitmap
 */
public class BitmapIconDrawable extends BitmapDrawable
{
    public BitmapIconDrawable(Bitmap bitmap)
    {
        super(bitmap);
    }
}
