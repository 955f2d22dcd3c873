package com.garsadex.sandbox.common.report;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.common.helper.SandboxHelper;

/**
 * 上报受限的访问行为
 */
public final class ActionReporter {

    public static void report(String action, int count) {
        SandboxHelper.getInstance().report(SandboxManager.getContext(), action, count);
    }
}
