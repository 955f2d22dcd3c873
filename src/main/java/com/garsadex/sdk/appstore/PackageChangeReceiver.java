/*
 * Turns package broadcasts into app-list upkeep: it takes the package name from the intent data,
 * refreshes or clears component info in AppStore, updates that package's list entry and the white
 * list, then reports the change to mReportAppsListener when one is set. Every non-null action goes
 * through the list update, even one that is neither add, replace nor full removal.
 */
package com.garsadex.sdk.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.sdk.utils.SFLogN;

/**
 * Keeps the app list in sync with package install, replace and removal broadcasts.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private final AppStore appStore;

    public PackageChangeReceiver(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // For data such as package:com.example this yields com.example; with no data the name
        // stays empty and is still passed on.
        String packageName = "";
        if (intent.getData() != null) {
            packageName = intent.getData().getSchemeSpecificPart();
        }

        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

        SFLogN.info(AppStore.TAG, "Package Change Action: " + action + ", replacing:" + replacing);

        int changeType;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            this.appStore.updateComponentInfoIfNeeded(context, packageName);
            changeType = AppStore.TYPE_INSTALLED;
        } else {
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                this.appStore.updateComponentInfoIfNeeded(context, packageName);
                changeType = AppStore.TYPE_INSTALLED;
            } else {
                changeType = -1;
                if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
                    if (!replacing) {
                        this.appStore.clearComponentInfoIfNeeded(packageName);
                    }
                    changeType = AppStore.TYPE_UNINSTALLED;
                }
            }
        }
        this.appStore.mAppList.update(packageName);

        this.appStore.mAppList.updateWhiteList();

        // On an upgrade the platform marks the add broadcast as replacing, so it is not reported
        // and only the replace broadcast reports, as TYPE_INSTALLED.
        if (this.appStore.mReportAppsListener != null) {
            if (!replacing) {
                this.appStore.mReportAppsListener.reportApps(packageName, changeType);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                SFLogN.info(AppStore.TAG, "app replaced, so report: " + packageName);
                this.appStore.mReportAppsListener.reportApps(packageName, changeType);
            }
        }
    }
}
