package com.garsadex.atrust.appStore.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.garsadex.atrust.SdpLog.Log;
import com.garsadex.sdk.utils.EMMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller {
    public static final String TAG = "ApkInstaller";

    /**
     * 安装apk：静默安装走PackageInstaller会话（需系统安装权限），否则或失败时拉起系统安装界面
     */
    public static boolean install(Context context, String apkFilePath, boolean silent) {
        File apk = new File(apkFilePath);
        if (!apk.isFile()) {
            Log.e(TAG, "install failed, apk not exist: " + apkFilePath);
            return false;
        }
        if (silent && installBySession(context, apk)) {
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(EMMUtils.getUriForFile(context, apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "start package installer failed", e);
            return false;
        }
    }

    private static boolean installBySession(Context context, File apk) {
        PackageInstaller.Session session = null;
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            int id = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(id);
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                session.fsync(out);
            }
            Intent result = new Intent(context, ResultReceiver.class);
            session.commit(PendingIntent.getBroadcast(context, id, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            session.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "silent install failed", e);
            if (session != null) {
                session.abandon();
            }
            return false;
        }
    }

    /**
     * 静默安装结果：需用户确认时拉起结果携带的确认界面，其余结果记日志
     */
    public static class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Log.i(TAG, "install result " + status + ": " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        }
    }
}
