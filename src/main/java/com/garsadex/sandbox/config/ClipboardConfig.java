package com.garsadex.sandbox.config;

/**
 * Clipboard settings: the shared config plus a copy length limit.
 */
public class ClipboardConfig extends BaseConfig {

    /**
     * Stays 0 until set. No range is checked here.
     */
    public int mAllowCopyCharLength;

    public int getAllowCopyCharLength() {
        return mAllowCopyCharLength;
    }

    public void setAllowCopyCharLength(int allowCopyCharLength) {
        mAllowCopyCharLength = allowCopyCharLength;
    }

    @Override
    public String toString() {
        return "ClipConfig{"
                +
                "mAllowCopyCharLength=" + mAllowCopyCharLength
                +
                "} "
                +
                "common config" + super.toString();
    }
}
