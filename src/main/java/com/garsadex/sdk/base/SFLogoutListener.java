package com.garsadex.sdk.base;

public interface SFLogoutListener {
    public void onLogout(SFLogoutType type, SFBaseMessage msg);
}
