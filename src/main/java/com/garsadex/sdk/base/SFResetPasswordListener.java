/*
 * Callback pair reporting whether a password change succeeded or failed.
 */
package com.garsadex.sdk.base;

public interface SFResetPasswordListener {
    public void onPasswordChangedSuccess();

    public void onPasswordChangedFailed(SFBaseMessage msg);
}
