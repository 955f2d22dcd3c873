package com.garsadex.sdk.utils.net;

public final class NoOpUploadListener implements HttpRequest.UploadListener
{
    @Override public void onUpload(long uploadedBytes, long totalBytes) { }
}
