package com.garsadex.sdk.nativeauth;

/**
 * Receives logout requests, optionally with tips and resource-clearing flags, and native auth
 * cancellation reasons.
 */
public interface NativeAuthEventHandle
{
    static final int CANCELED_REASON_USER_LOGOUT = 0;
    
    void requestLogout();
    
    void requestLogout(boolean showTips, boolean clearMainResource);
    
    void onNativeAuthCanceled(int reason);
}
