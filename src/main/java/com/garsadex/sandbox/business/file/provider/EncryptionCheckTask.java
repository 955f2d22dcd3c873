/*
 * Runs CryptoFilesManager's native encryption check for one descriptor, stores the answer in slot
 * 0 of a shared array and then opens a ConditionVariable so a thread blocked in
 * isRemoteFileEncrypted can read it.
 */
package com.garsadex.sandbox.business.file.provider;

import android.os.ConditionVariable;

import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;

import java.io.FileDescriptor;

/**
 * 文件加密检测任务
 */
public final class EncryptionCheckTask implements Runnable {

    public final boolean[] results;

    public final FileDescriptor descriptor;

    public final boolean forceEncrypted;

    public final ConditionVariable doneSignal;

    public EncryptionCheckTask(boolean[] results, FileDescriptor descriptor, boolean forceEncrypted, ConditionVariable doneSignal) {
        this.results = results;
        this.descriptor = descriptor;
        this.forceEncrypted = forceEncrypted;
        this.doneSignal = doneSignal;
    }

    @Override
    public void run() {
        // The result must be stored before open() is called, because the waiting thread reads
        // results[0] as soon as it unblocks.
        results[0] = CryptoFilesManager.nativeIsRemoteFileEncrypted(descriptor, forceEncrypted);
        doneSignal.open();
    }
}
