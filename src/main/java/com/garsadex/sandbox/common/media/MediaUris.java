package com.garsadex.sandbox.common.media;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * 系统媒体库的文件表，以及重定向到安全媒体组件后的对应地址
 */
public final class MediaUris {
    public static final Uri FILES = MediaStore.Files.getContentUri("external");
    public static final Uri REDIRECTED_FILES = Uri.parse("content://" + ProviderUris.AUTHORITY + "/external/file");
}
