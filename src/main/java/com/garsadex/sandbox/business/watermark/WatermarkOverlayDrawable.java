package com.garsadex.sandbox.business.watermark;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * desc   : 非FrameLayout根布局上通过ViewOverlay绘制的水印
 */
public class WatermarkOverlayDrawable extends Drawable {
    public final WatermarkDrawConfig painter;
    public final View view;

    public WatermarkOverlayDrawable(WatermarkDrawConfig painter, View view) {
        this.painter = painter;
        this.view = view;
    }

    @Override
    public void draw(Canvas canvas) {
        WatermarkDrawUtils.drawWatermark(view, canvas, painter);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
