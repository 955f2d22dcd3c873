package com.garsadex.sdk.base;

public interface SFAppStoreEventListener {
    /**
     * 应用商店事件(应用列表更新等)
     */
    public void onAppStoreEvent(int event, String data);
}
