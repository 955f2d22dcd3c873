package com.garsadex.sdk.utils.net;

import com.garsadex.sdk.utils.http.HttpRequest2;

public final class NoOpUploadListener implements HttpRequest2.UploadProgress
{
    @Override public void onUpload(long uploadedBytes, long totalBytes) { }
}
