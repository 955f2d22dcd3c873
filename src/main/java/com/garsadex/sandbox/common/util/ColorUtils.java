package com.garsadex.sandbox.common.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.garsadex.sandbox.log.Logger;

/**
 * 策略里的颜色（#RRGGBB）加不透明度（0~1 或 0~100）转成 ARGB
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int toColor(String opacity, String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            int rgb = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            float alpha = TextUtils.isEmpty(opacity) ? 1f : Float.parseFloat(opacity);
            if (alpha > 1f) {
                alpha /= 100f;
            }
            int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
            return (a << 24) | (rgb & 0xFFFFFF);
        } catch (RuntimeException e) {
            Logger.error("ColorUtils", "invalid color " + color + " opacity " + opacity);
            return 0;
        }
    }
}
