package com.garsadex.sandbox.common.media;

import android.net.Uri;

/**
 * 安全媒体组件 provider 的地址，与系统媒体库的图片、视频表一一对应
 */
public final class ProviderUris {
    public static final String AUTHORITY = "com.garsadex.media";
    public static final Uri IMAGES = Uri.parse("content://" + AUTHORITY + "/external/images/media");
    public static final Uri IMAGE_THUMBNAILS = Uri.parse("content://" + AUTHORITY + "/external/images/thumbnails");
    public static final Uri VIDEOS = Uri.parse("content://" + AUTHORITY + "/external/video/media");
    public static final Uri VIDEO_THUMBNAILS = Uri.parse("content://" + AUTHORITY + "/external/video/thumbnails");
}
