package com.garsadex.sandbox.ui;

import com.garsadex.sandbox.business.share.resolver.callback.ShareCallback;

public class ResolverFinishCallback implements ShareCallback {

    public final ResolverActivity activity;

    public ResolverFinishCallback(ResolverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
