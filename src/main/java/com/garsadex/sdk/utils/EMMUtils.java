package com.garsadex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.garsadex.sdk.Internal.GarsadexCore;

import java.io.File;

public class EMMUtils {
    public static final String EC_PHONE_PACKAGE = "com.garsadex.vpn.client.phone";
    public static final String EC_TABLET_PACKAGE = "com.garsadex.vpn.client.tablet";
    public static final String FILE_PROVIDER_SUFFIX = ".appstore.fileprovider";

    public static boolean isECInstalled(Context context) {
        return isInstalled(context, EC_PHONE_PACKAGE);
    }

    public static boolean isECTabletInstalled(Context context) {
        return isInstalled(context, EC_TABLET_PACKAGE);
    }

    public static boolean isEasyConnect(String packageName) {
        return EC_PHONE_PACKAGE.equals(packageName) || EC_TABLET_PACKAGE.equals(packageName);
    }

    /**
     * 已安装的EasyConnect是否由本应用安装
     */
    public static boolean isInstallerPackageAWork(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : new String[]{EC_PHONE_PACKAGE, EC_TABLET_PACKAGE}) {
            try {
                if (context.getPackageName().equals(pm.getInstallerPackageName(pkg))) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * 应用签名与本应用一致
     */
    public static boolean checkSignatures(PackageManager pm, String packageName) {
        return pm.checkSignatures(GarsadexCore.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    /**
     * 给能处理intent的应用授予uri读权限
     */
    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
