package com.mirario.superapp;

import androidx.core.content.FileProvider;

/**
 * 文件分享provider
 */
public class UploadFileProvider extends FileProvider {
}
