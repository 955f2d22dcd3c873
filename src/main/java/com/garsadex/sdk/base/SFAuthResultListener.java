package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    /**
     * 认证成功
     */
    public void onAuthSuccess(SFBaseMessage msg);

    /**
     * 认证失败
     */
    public void onAuthFailed(SFAuthType authType, SFBaseMessage msg);

    /**
     * 需要下一步认证
     */
    public void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage msg);

    /**
     * 认证成功前回调，返回false则认证失败
     */
    default boolean onAuthSuccessPre(SFBaseMessage msg) {
        return true;
    }
}
