package com.garsadex.sdk.appstore;

import androidx.core.content.FileProvider;

/**
 * 向安装器提供 garsadex-download 下的安装包
 */
public class SFFileProvider extends FileProvider {
}
