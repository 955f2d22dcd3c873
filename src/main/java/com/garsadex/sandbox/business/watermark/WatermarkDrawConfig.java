package com.garsadex.sandbox.business.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.WaterMarkBusinessConfig;
import com.garsadex.sandbox.log.Logger;

import java.util.Date;

public class WatermarkDrawConfig {

    public static String label;

    public Bitmap bitmap;

    /**
     * 保存旋转值
     */
    public int rotation;

    /**
     * 当前的水印配置
     */
    public WaterMarkBusinessConfig markConfig;

    /**
     * 保存上次的配置，主要用于做水印显示文字更新
     */
    public WaterMarkBusinessConfig lastMarkConfig;

    /**
     * 保存上次的显示文字，主要用于做水印显示文字更新
     */
    public String lastText;

    public final Paint textPaint;
    public final Paint strokePaint;
    public Context context;

    public WatermarkDrawConfig(Context context) {
        this.context = context;
        if (this.context == null) {
            throw new NullPointerException("DrawConfig constructor arg null pointer");
        }
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        Typeface roboto = Typeface.create("Roboto", Typeface.NORMAL);
        if (roboto != null) {
            textPaint.setTypeface(roboto);
            strokePaint.setTypeface(roboto);
        }

        updateBitmap();
    }

    private CharSequence currentTimestamp() {
        return DateFormat.format("yy/MM/dd HH:mm", new Date());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 返回水印配置
     *
     * @return WaterMarkBusinessConfig
     */
    public WaterMarkBusinessConfig getWatermarkConfig() {
        return (WaterMarkBusinessConfig) ConfigManager.getConfig("water_mark");
    }

    /**
     * @return 显示的控件tag
     */
    public String getDisplayText() {
        if (markConfig == null || !markConfig.watermarkEnabled) {
            return "";
        }
        return lastText;
    }

    /**
     * 更新水印
     */
    public void updateBitmap() {
        markConfig = getWatermarkConfig();
        boolean watermarkConfigNotChange = markConfig.equals(lastMarkConfig);
        Logger.warn("DrawConfig", "watermarkConfigNotChange: %b, mLastMarkConfig: %s",
                watermarkConfigNotChange, lastMarkConfig);
        lastMarkConfig = markConfig.copy();
        textPaint.setColor(markConfig.textColor);
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT, markConfig.textSize, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        if (markConfig.borderSize > 0) {
            strokePaint.setColor(markConfig.borderColor);
            strokePaint.setStrokeWidth(markConfig.borderSize);
            strokePaint.setTextSize(textSize);
        }
        rotation = markConfig.gradient;

        StringBuilder builder = new StringBuilder();
        if ((markConfig.flags & (1 << 1)) != 0) {
            String tempLabel = markConfig.userName;
            if (!TextUtils.isEmpty(tempLabel)) {
                label = tempLabel;
                builder.append(label);
                builder.append(" ");
            }
        }
        if ((markConfig.flags & (1 << 2)) != 0) {
            builder.append(currentTimestamp());
            builder.append(" ");
        }
        builder.append(markConfig.text);
        String watermarkText = builder.toString();
        if (TextUtils.equals(lastText, watermarkText) && watermarkConfigNotChange) {
            Logger.info("DrawConfig", "watermark text and config not change, " +
                    "should not recreate bitmap...");
            return;
        }
        Logger.info("DrawConfig", "watermark text or config  change, " +
                "should recreate bitmap...");
        lastText = watermarkText;
        Bitmap oldBitmap = bitmap;
        // 没有边框时不描边
        bitmap = WatermarkDrawUtils.createTextBitmap(
                watermarkText, textPaint, markConfig.borderSize > 0 ? strokePaint : null, markConfig.horizontalSpacing, markConfig.lineSpacing);
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }
}
