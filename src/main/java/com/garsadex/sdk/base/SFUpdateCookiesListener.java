package com.garsadex.sdk.base;

public interface SFUpdateCookiesListener {
    public void onUpdateCookies(boolean success, SFBaseMessage msg);
}
