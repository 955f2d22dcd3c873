package com.garsadex.fetch;

public class FetchResult {
    private final boolean mValid;

    public FetchResult(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
