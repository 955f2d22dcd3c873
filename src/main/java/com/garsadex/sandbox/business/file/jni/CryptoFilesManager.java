package com.garsadex.sandbox.business.file.jni;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.FileIsolationConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.storage.SandboxSettings;

import java.io.FileDescriptor;

/**
 * 沙箱文件加解密的Java侧，加解密与数据迁移由native完成
 */
public class CryptoFilesManager {
    private static final String TAG = "CryptoFilesManager";

    public static final class Holder {
        public static final CryptoFilesManager INSTANCE = new CryptoFilesManager();
    }

    public static CryptoFilesManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 允许打开沙箱外的文件（策略 enableDistrustedFile）
     */
    public boolean isEnableDomainFile() {
        FileIsolationConfig config = (FileIsolationConfig) ConfigManager.getConfig("file_operation");
        return config != null && !config.isDisableDomainFile();
    }

    /**
     * 登记需要按沙箱加密文件读写的外部描述符
     */
    public void addRemoteDescriptor(FileDescriptor fd) {
        nativeAddRemoteDescriptor(fd);
    }

    /**
     * Android 11 起外部存储中的沙箱数据需转换后迁移到应用目录
     */
    public boolean isNeedConversionDataOnAndroid11(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && nativeIsNeedConversionData(getOldDataPath());
    }

    /**
     * 等待其他进程进行中的数据迁移
     * @param forever 是否不限时等待
     * @return 迁移已完成（或无需迁移）
     */
    public boolean waitingMigratingIfNeed(boolean forever) {
        return nativeWaitingMigrating(forever);
    }

    public void doConVersionDataAndMigrate(Context context) {
        String target = context.getExternalFilesDir(null).getAbsolutePath();
        if (!isNeedConversionDataOnAndroid11(context) || target.equals(getOldDataPath())) {
            return;
        }
        int result = nativeConvertDataAndMigrate(getOldDataPath(), target);
        Logger.info(TAG, "conversion data result " + result);
        new Handler(Looper.getMainLooper()).post(new CryptoFilesTask(this, result));
        if (result == 0) {
            new Thread(new ClearSecureDataTask(this, context)).start();
        }
    }

    /**
     * 清理迁移后留在外部存储的旧数据
     */
    public void clearSecureData(Context context) {
        nativeClearSecureData(getOldDataPath());
    }

    private String getOldDataPath() {
        return SandboxSettings.getInstance().getExternalFilesPath();
    }

    public static native boolean nativeIsRemoteFileEncrypted(FileDescriptor fd, boolean once);

    private static native void nativeAddRemoteDescriptor(FileDescriptor fd);

    private static native boolean nativeIsNeedConversionData(String dataPath);

    private static native boolean nativeWaitingMigrating(boolean forever);

    private static native int nativeConvertDataAndMigrate(String fromPath, String toPath);

    private static native void nativeClearSecureData(String dataPath);
}
