/*
 * Runnable that sends the stored integer result to SandboxHelper's report under the CRYPTO_FILES
 * key, using SandboxManager's global context, so the report can be deferred to whichever thread
 * runs the task.
 */
package com.garsadex.sandbox.business.file.jni;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.common.helper.SandboxHelper;

public class CryptoFilesTask implements Runnable {

    public final CryptoFilesManager manager;
    public final int result;

    public CryptoFilesTask(CryptoFilesManager manager, int result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        SandboxHelper.getInstance().report(SandboxManager.getContext(), ReportKeys.ClipboardConstants.CRYPTO_FILES, result);
    }

}
