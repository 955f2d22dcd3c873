package com.garsadex.sandbox.config;

import android.text.TextUtils;
import com.garsadex.sandbox.log.Logger;

/**
 * Watermark settings. Sizes, spacings and gradient are kept as strings and parsed on each read.
 * Colours, text and switches are returned as stored.
 */
public class WaterMarkConfig {
    public String mText;

    public int mTextColor;

    public String mTextSize;

    public int mBorderColor;

    public String mBorderSize;

    public String mGradient;

    public String mHorizontalSpacing;

    public String mLineSpacing;

    public String mUserName;

    public boolean mIsTimeStampOn;

    public boolean mIsShowUserName;

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Null, empty or non-integer text gives 0 with a log line. For example, "12" gives 12, while
     * "12px", "1.5" and values beyond int range give 0. A sign is accepted, so "-3" gives -3.
     */
    public int getTextSize() {
        if (TextUtils.isEmpty(mTextSize)) {
            Logger.warn("WatermarkBean", "water mark config error,mTextSize invalid");
            return 0;
        }

        try {
            return Integer.parseInt(mTextSize);
        } catch (NumberFormatException e) {
            Logger.error("WatermarkBean", "water mark config error,mTextSize StringToInt NumberFormatException");
            Logger.warn("WatermarkBean", "set water mark config mTextSize: [%d]", 0);
            return 0;
        }
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     * Same parsing rule as getTextSize: bad or empty text gives 0.
     */
    public int getBorderSize() {
        if (TextUtils.isEmpty(mBorderSize)) {
            Logger.warn("WatermarkBean", "water mark config error,mBorderSize invalid");
            return 0;
        }

        try {
            return Integer.parseInt(mBorderSize);
        } catch (NumberFormatException e) {
            Logger.error("WatermarkBean", "water mark config error,mBorderSize StringToInt NumberFormatException");
            Logger.warn("WatermarkBean", "set water mark config mBorderSize: [%d]", 0);
            return 0;
        }
    }

    /**
     * Same parsing rule as getTextSize: bad or empty text gives 0.
     */
    public int getGradient() {
        if (TextUtils.isEmpty(mGradient)) {
            Logger.warn("WatermarkBean", "water mark config error,mGradient invalid");
            return 0;
        }

        try {
            return Integer.parseInt(mGradient);
        } catch (NumberFormatException e) {
            Logger.error("WatermarkBean", "water mark config error,mGradient StringToInt NumberFormatException");
            Logger.warn("WatermarkBean", "set water mark config mGradient: [%d]", mGradient);
            return 0;
        }
    }

    /**
     * Same parsing rule as getTextSize: bad or empty text gives 0.
     */
    public int getHorizontalSpacing() {
        if (TextUtils.isEmpty(mHorizontalSpacing)) {
            Logger.warn("WatermarkBean", "water mark config error,mHorizontalSpacing invalid");
            return 0;
        }

        try {
            return Integer.parseInt(mHorizontalSpacing);
        } catch (NumberFormatException e) {
            Logger.error("WatermarkBean", "water mark config error,mHorizontalSpacing StringToInt NumberFormatException");
            Logger.warn("WatermarkBean", "set water mark config mHorizontalSpacing: [%d]", mGradient);
            return 0;
        }
    }

    /**
     * Same parsing rule as getTextSize: bad or empty text gives 0.
     */
    public int getLineSpacing() {
        if (TextUtils.isEmpty(mLineSpacing)) {
            Logger.warn("WatermarkBean", "water mark config error,mLineSpacing invalid");
            return 0;
        }

        try {
            return Integer.parseInt(mLineSpacing);
        } catch (NumberFormatException e) {
            Logger.error("WatermarkBean", "water mark config error,mLineSpacing StringToInt NumberFormatException");
            Logger.warn("WatermarkBean", "set water mark config mLineSpacing: [%d]", mGradient);
            return 0;
        }
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isTimeStampOn() {
        return mIsTimeStampOn;
    }

    public boolean isShowUserName() {
        return mIsShowUserName;
    }

    @Override
    public String toString() {
        return "WatermarkBean{" +
                "mText='" + mText + '\'' +
                ", mTextColor=" + mTextColor +
                ", mTextSize='" + mTextSize + '\'' +
                ", mBorderColor=" + mBorderColor +
                ", mBorderSize='" + mBorderSize + '\'' +
                ", mGradient='" + mGradient + '\'' +
                ", mHorizontalSpacing='" + mHorizontalSpacing + '\'' +
                ", mLineSpacing='" + mLineSpacing + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mIsTimeStampOn=" + mIsTimeStampOn +
                ", mIsShowUserName=" + mIsShowUserName +
                '}';
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Stored unparsed. A bad value only shows up later, as 0 from getTextSize.
     */
    public void setTextSize(String textSize) {
        mTextSize = textSize;
    }

    public void setGradient(String gradient) {
        mGradient = gradient;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public void setTimeStampOn(boolean isTimeStampOn) {
        mIsTimeStampOn = isTimeStampOn;
    }

    public void setShowUserName(boolean isShowUserName) {
        mIsShowUserName = isShowUserName;
    }

    public void setBorderSize(String borderSize) {
        mBorderSize = borderSize;
    }

    public void setHorizontalSpacing(String horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
    }

    public void setLineSpacing(String lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
