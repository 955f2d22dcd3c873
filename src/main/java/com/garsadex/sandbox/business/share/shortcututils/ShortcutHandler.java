package com.garsadex.sandbox.business.share.shortcututils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.garsadex.sandbox.common.ReportKeys;

import java.lang.ref.WeakReference;

/**
 * 禁止分享页面上处理被拦截的H5快捷方式：提示aWork未登录或应用不可用
 */
public class ShortcutHandler implements DialogInterface.OnClickListener {
    private static final String[] AWORK_PACKAGES = {
            "com.garsadex.vpn.client.awork", "com.garsadex.vpn.client.awork.std"};

    public Intent pendingIntent;
    public WeakReference<Activity> activityRef;
    public AlertDialog dialog;

    public static final class Holder {
        public static final ShortcutHandler INSTANCE = new ShortcutHandler();
    }

    public static ShortcutHandler getInstance() {
        return Holder.INSTANCE;
    }

    public boolean handleIntent(Intent intent) {
        if (!ShortcutUrlHelper.getInstance().isUrlIntent(intent)) {
            return false;
        }
        pendingIntent = intent;
        return true;
    }

    public void attach(Activity activity) {
        if (pendingIntent == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        if (ShortcutUrlHelper.getInstance().hasAppList()) {
            builder.setTitle(ReportKeys.constants.notice)
                    .setMessage(ReportKeys.constants.html5AppUnavailable)
                    .setPositiveButton(ReportKeys.constants.ok, new DismissOnClickListener(this));
        } else {
            builder.setTitle(ReportKeys.constants.aworkLoggedOut)
                    .setMessage(ReportKeys.constants.aworkLoggedOutLaunch)
                    .setPositiveButton(ReportKeys.constants.launchAwork, this)
                    .setNegativeButton(ReportKeys.constants.cancel, new DismissOnClickListener(this));
        }
        dialog = builder.show();
    }

    // 启动aWork进行授权
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Activity activity = activityRef.get();
        if (activity != null) {
            Intent launch = null;
            for (String pkg : AWORK_PACKAGES) {
                if (launch == null) {
                    launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
                }
            }
            if (launch != null) {
                activity.startActivity(launch);
            } else {
                Toast.makeText(activity, ReportKeys.constants.cannotLaunchAwork, Toast.LENGTH_LONG).show();
            }
        }
        onDialogDismissed();
    }

    public void onDialogDismissed() {
        pendingIntent = null;
        dialog = null;
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
