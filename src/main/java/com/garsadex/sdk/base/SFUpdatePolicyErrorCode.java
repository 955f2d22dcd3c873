package com.garsadex.sdk.base;

public enum SFUpdatePolicyErrorCode {
    UPDATE_POLICY_SUCCESS(0),
    UPDATE_POLICY_FAILED(1);

    public int mValue;

    private SFUpdatePolicyErrorCode(int value) {
        this.mValue = value;
    }

    public int intValue() {
        return this.mValue;
    }
}
