package com.garsadex.sdk.base;

public interface SFPolicyChangeResultListener {
    public void onPolicyResult(SFBaseMessage msg, String policyConfig);
}
