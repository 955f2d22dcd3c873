package com.garsadex.sdk.base;

/**
 * 回调消息基类，由native层填充
 */
public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;

    public SFBaseMessage(long errorCode, String errorMessage, String errorSolution) {
        this.mErrCode = errorCode;
        this.mErrStr = errorMessage;
        this.mServerInfo = errorSolution;
    }

    @Override
    public String toString() {
        return "errCode:[" + mErrCode + "] errStr:[" + mErrStr + "] serverInfo:[" + mServerInfo + "]";
    }
}
