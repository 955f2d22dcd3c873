package com.garsadex.sandbox.business.share.resolver.callback;

/**
 * 选择器完成分享后的回调
 */
public interface ShareCallback {
    void onFinish();
}
