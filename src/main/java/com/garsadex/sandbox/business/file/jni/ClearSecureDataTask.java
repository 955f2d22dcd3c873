/*
 * Runnable that defers a call to CryptoFilesManager.clearSecureData with the stored Context, so
 * the clearing runs on whichever thread or executor receives this task.
 */
package com.garsadex.sandbox.business.file.jni;

import android.content.Context;

public class ClearSecureDataTask implements Runnable {

    public final CryptoFilesManager manager;
    public final Context context;

    public ClearSecureDataTask(CryptoFilesManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    /**
     * 清理敏感数据
     * {@link CryptoFilesManager}
     */
    @Override
    public void run() {
        manager.clearSecureData(context);
    }

}
