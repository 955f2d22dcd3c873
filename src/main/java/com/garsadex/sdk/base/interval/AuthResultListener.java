/*
 * Abstract base for auth result listeners whose default pre-success hook logs the incoming
 * message's error code and error text, then returns true unless a subclass overrides it.
 */
package com.garsadex.sdk.base.interval;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.utils.SFLogN;

public abstract class AuthResultListener implements SFAuthResultListener {
    public static final String TAG = "AuthResultListener";
    @Override
    public boolean onAuthSuccessPre(SFBaseMessage baseMessage) {
        SFLogN.info(TAG, "AuthResultListener onBeforeAuthSuccess :code:[%ld],message:[%s]",
                baseMessage.mErrCode,baseMessage.mErrStr);
        return true;
    }
}
