package com.garsadex.sdk.base;

public interface SFUploadLogListner {
    public void onUploadLog(boolean success, String msg);
}
