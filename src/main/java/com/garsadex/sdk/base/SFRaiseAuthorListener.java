package com.garsadex.sdk.base;

public interface SFRaiseAuthorListener {
    public void onRaiseAuthor(boolean success, SFBaseMessage msg);
}
