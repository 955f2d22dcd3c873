package com.garsadex.sdk.base;

import android.graphics.Bitmap;

public interface SFRegetRandCodeListener {
    /**
     * 重新获取图形校验码
     */
    public void onRegetRandCode(boolean success, Bitmap randCode);
}
