/*
 * Callbacks for a successful unlock verification and a successfully recorded pattern password.
 */
package com.garsadex.sdk.nativeauth;

public interface LockVerifyCallback
{
    /**
     * 解锁验证成功时调用
     */
    void onUnLockVerifySuccess(int inputType);
    
    /**
     * 模式密码录制成功时调用
     */
    void onRecordPatternPasswordSuccess(int record_state, String patternPwd);
}
