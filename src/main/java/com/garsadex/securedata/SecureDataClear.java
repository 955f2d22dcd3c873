/*
 * Erases this app's stored data. It first deletes a ".garsadex/isofs" folder under four
 * external-storage roots. It then asks ActivityManager to clear the app's user data, and if that
 * is refused or unavailable it deletes the files, cache, databases and shared_prefs directories
 * itself. Every deletion starts a separate "rm -rf" process and does not wait for it, so
 * clearSecureData returns before the deletions are known to have finished.
 */
package com.garsadex.securedata;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.garsadex.sdk.utils.SFLogN;

import java.io.File;
import java.io.IOException;

public class SecureDataClear {

    public Context mContext = null;

    public SecureDataClear(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 清除各外部存储路径下的 isofs 目录
     */
    private void clearStorageDirs() {
        // Several roots are tried because different devices mount external storage under different
        // paths; roots that do not exist make rm exit without effect.
        String[] sdcards = new String[]{"/storage/emulated/0", "/storage/sdcard0", "/storage/sdcard1", "/sdcard"};
        for (String path : sdcards)
            removePath(path, ".garsadex/isofs");
    }

    private void clearAppData() {
        clearStorageDirs();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // clearApplicationUserData exists only from API 19, so older devices go straight to the
        // shell fallback.
        if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean result = am.clearApplicationUserData();
            SFLogN.warn2("SecureDataClear", "AM Clear application user data failed!", "result:" + result);
            // The fallback runs only when the system call returns false.
            if (!result) {
                clearByShell();
            }
        } else {
            clearByShell();
        }
    }

    /**
     * 通过 shell命令 rm 清除数据
     * FilesDir，CacheDir，Databases，SharePrefs
     */
    private void clearByShell() {
        removeFilesDir();
        removeCacheDir();
        removeDatabases();
        removeSharedPrefs();
    }

    private void removeFilesDir() {
        // Runtime.exec splits this string on whitespace, so a path that contains spaces would
        // reach rm as several arguments.
        String cmd = String.format("rm -rf %s", mContext.getFilesDir().getAbsolutePath());
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    private void removeCacheDir() {
        String cmd = String.format("rm -rf %s", mContext.getCacheDir().getAbsolutePath());
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    private void removeDatabases() {
        String cmd = String.format("rm -rf %s",
                new File(mContext.getFilesDir().getParent() + File.separator + "databases").getAbsolutePath());
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    private void removeSharedPrefs() {
        String cmd = String.format("rm -rf %s",
                new File(mContext.getFilesDir().getParent() + File.separator + "shared_prefs").getAbsolutePath());
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * 清除文件数据
     */
    public void clearSecureData() {
        SFLogN.info("SecureDataClear", "### clear secure data begin ###");
        clearStorageDirs();
        clearAppData();
        SFLogN.info("SecureDataClear", "### clear secure data success ###");
    }

    /**
     * 删除指定目录下的文件和文件夹
     *
     * @param delPath     要删除的路径
     * @param delFilePath 要删除的文件名
     */
    private void removePath(String delPath, String delFilePath) {
        try {
            // Example: delPath "/sdcard" with delFilePath ".garsadex/isofs" gives the command "rm
            // -rf /sdcard/.garsadex/isofs".
            String cmd = String.format("rm -rf %s", String.format("%s/%s", delPath, delFilePath));
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            SFLogN.error2("SecureDataClear", "cleanData throw exception", "", e);
        }
    }

}
