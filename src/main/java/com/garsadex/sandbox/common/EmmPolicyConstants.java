/*
 * Holds the JSON keys and switch values PolicyParser uses to read the EMM policy document. These
 * are the top-level module names, keys shared by every module object, and the keys found inside
 * each module's settings object.
 */
package com.garsadex.sandbox.common;

public class EmmPolicyConstants {
    // EMM策略开关状态
    public static final String ON = "on";
    public static final String OFF = "off";

    // EMM策略参数
    public static final String ON_OFF = "on-off";
    public static final String SETTINGS = "settings";
    public static final String MODE = "mode";
    public static final String WHITELIST = "whiteList";

    // EMM策略模块名称
    public static final String SCREEN_PROTECTION = "androidScreenIntercept";
    public static final String CLIPBOARD_ISOLATION = "clipboardIsolation";
    public static final String FILE_ISOLATION = "fileIsolation";
    public static final String NETWORK_ISOLATION = "networkIsolation";
    public static final String WATERMARK = "waterMark";
    public static final String SHARE_ISOLATION = "shareIsolation";

    // 剪贴板隔离策略settings参数
    public final static String BACKGROUD_BLUR = "backgroudBlur";
    public final static String ALLOW_COPYSIZE = "allowCopySize";
    public final static String CLIPBOARD_DIRECTION = "direction";

    public final static String ALLOW_ADDR = "allowAddr";

    // 文件隔离settings参数
    public static final String FILE_WHITELIST = "whiteList";
    public static final String FILE_DISTRUSTED_ENABLE = "enableDistrustedFile";

    // 沙箱共享数据隔离策略
    public static final String SHARE_DIRECTION = "direction";
    public static final String SHARE_IN = "shareIn";
    public static final String SHARE_OUT = "shareOut";
    public static final String SHARE_PACKAGENAME = "packageName";

    // 水印settings参数
    public static final String WATERMARK_CONTENT = "waterMarkContent";
    public static final String WATERMARK_CONTENT_COLOR = "waterMarkContentColor";
    public static final String WATERMARK_CONTENT_OPACITY = "waterMarkContentOpacity";
    public static final String WATERMARK_BORDER_COLOR = "waterMarkBorderColor";
    public static final String WATERMARK_BORDER_OPACITY = "waterMarkBorderOpacity";
    public static final String WATERMARK_FONT_SIZE = "waterMarkFontSize";
    public static final String WATERMARK_BORDER_SIZE = "waterMarkBorderSize";
    public static final String WATERMARK_GRADIENT = "waterMarkGradient";
    public static final String WATERMARK_INTERVAL_X = "waterMarkIntervalX";
    public static final String WATERMARK_INTERVAL_Y = "waterMarkIntervalY";
    public static final String WATERMARK_USERNAME = "waterMarkUserName";
    public static final String WATERMARK_TIMESTAMP_ONOFF = "waterMarkTimestampOnOff";
}
