/*
 * Upload progress callback that ignores every report.
 */
package com.garsadex.sdk.utils.net;

import com.garsadex.sdk.utils.http.DownloadRequest;

public final class NoOpUploadListener implements DownloadRequest.UploadProgress
{
    @Override public void onUpload(long uploadedBytes, long totalBytes) { }
}
