package com.garsadex.sandbox.config;

import android.text.TextUtils;
import com.garsadex.sandbox.log.Logger;

/**
 * 水印配置信息
 */
public class WaterMarkBusinessConfig extends BaseConfig {

    public String text;

    public int textColor;

    public int textSize;

    public int borderColor;

    public int borderSize;

    public int gradient;

    public int horizontalSpacing;

    public int lineSpacing;

    public boolean isFlagSet() {
        return (flags & 1) != 0;
    }

    // 清除标志位
    public void clearFlag(int flag) {
        if (flag != 1 && flag != 2
                && flag != 4) {
            Logger.warn("WatermarkConfig", "clearFlag water mark flag invalid");
            return;
        }
        flags &= (~flag);
    }

    @Override
    public boolean equals(Object anObject) {
        if (null == anObject || !(anObject instanceof WaterMarkBusinessConfig)) {
            return false;
        }

        if (this == anObject) {
            return true;
        }

        WaterMarkBusinessConfig other = (WaterMarkBusinessConfig) anObject;
        return this.flags == other.flags &&
                TextUtils.equals(this.text, other.text) &&
                this.textColor == other.textColor &&
                this.textSize == other.textSize &&
                this.borderColor == other.borderColor &&
                this.borderSize == other.borderSize &&
                this.gradient == other.gradient &&
                this.horizontalSpacing == other.horizontalSpacing &&
                this.lineSpacing == other.lineSpacing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(true);
        this.watermarkEnabled = enabled;
        if (!enabled) {
            textColor = 0x00000000;
            borderColor = 0x00000000;
        } else {
            textColor = enabledTextColor;
            borderColor = enabledBorderColor;
        }
    }

    public boolean watermarkEnabled;

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public int enabledTextColor;
    public int enabledBorderColor;

    // 标志位
    public int flags = 1;

    /**
     * 复制水印配置（不含用户名与启用状态）
     */
    public WaterMarkBusinessConfig copy() {
        WaterMarkBusinessConfig current = new WaterMarkBusinessConfig();
        current.flags = this.flags;
        current.text = this.text;
        current.textColor = this.textColor;
        current.textSize = this.textSize;
        current.borderColor = this.borderColor;
        current.borderSize = this.borderSize;
        current.gradient = this.gradient;
        current.horizontalSpacing = this.horizontalSpacing;
        current.lineSpacing = this.lineSpacing;
        return current;
    }

    @Override
    public String toString() {
        return super.toString() +
                "  {" +
                "flags=" + flags +
                ", text=" + text +
                ", textColor=" + Integer.toHexString(textColor) +
                ", textSize=" + textSize +
                ", borderColor=" + Integer.toHexString(borderColor) +
                ", borderSize=" + borderSize +
                ", gradient=" + gradient +
                ", horizontalSpacing=" + horizontalSpacing +
                ", lineSpacing=" + lineSpacing +
                ", userName:" + userName +
                '}';
    }

    // 添加标志位
    public void addFlag(int flag) {
        if (flag != 1 && flag != 2
                && flag != 4) {
            Logger.warn("WatermarkConfig", "addFlag water mark flag invalid");
            return;
        }
        flags |= flag;
    }

    public String userName;
}
