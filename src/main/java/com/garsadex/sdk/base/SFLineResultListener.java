package com.garsadex.sdk.base;

/**
 * Both callbacks receive an SFBaseMessage that carries the error code, message and solution.
 */
public interface SFLineResultListener {
    /**
     * 选路成功回调
     * @param msg
     */
    public void onSelectLineSuccess(SFBaseMessage msg);
    /**
     * 选路失败回调
     * @param msg
     */
    public void onSelectLineFailed(SFBaseMessage msg);
}
