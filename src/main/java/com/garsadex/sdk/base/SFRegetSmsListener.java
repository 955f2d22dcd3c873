package com.garsadex.sdk.base;

public interface SFRegetSmsListener {
    public void onRegetSmsCode(boolean success, SFSmsMessage msg);
}
