package com.garsadex.sdk.base;

public interface SFTcpServerDisconnectListener {
    public void onTcpServerDisconnected(int reason, SFBaseMessage msg);
}
