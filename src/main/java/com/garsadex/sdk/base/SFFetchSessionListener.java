package com.garsadex.sdk.base;

public interface SFFetchSessionListener {
    public void onFetchSession(boolean success, String session, SFBaseMessage msg);
}
