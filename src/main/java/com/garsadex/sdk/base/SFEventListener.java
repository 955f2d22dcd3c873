package com.garsadex.sdk.base;

public interface SFEventListener {
    /**
     * SDK事件通知
     * @param type 事件类型
     * @param data 事件数据(json)
     */
    public void onEvent(SFEventType type, String data);
}
