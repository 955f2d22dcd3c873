package com.garsadex.sdk.base;

public class SFException extends RuntimeException {
    public final int mErrorCode;

    public SFException(String message) {
        this(-1, message);
    }

    public SFException(int errorCode, String message) {
        super(message);
        this.mErrorCode = errorCode;
    }
}
