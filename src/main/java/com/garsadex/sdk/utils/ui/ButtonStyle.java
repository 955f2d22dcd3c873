package com.garsadex.sdk.utils.ui;

import android.graphics.drawable.GradientDrawable;

/**
 * 按钮背景：指定颜色填充的圆角矩形，圆角顺序为左上、右上、右下、左下
 */
public class ButtonStyle extends GradientDrawable {

    public ButtonStyle(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setColor(color);
        setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft });
    }
}
