/*
 * Listens for the app-list-updated broadcast and, when it arrives, reads the stored app list text
 * from DataStorageManager and has the AppStore singleton's list parse it. Other actions, a null or
 * empty action, and an empty stored list leave the current list untouched.
 */
package com.garsadex.sdk.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Reloads the app list when the stored list has been updated.
 */
public class AppListUpdatedReceiver extends BroadcastReceiver {
    private final AppStore appStore;

    public AppListUpdatedReceiver(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(AppStore.ACTION_APPLIST_UPDATED)) {
            SFLogN.info(AppStore.TAG, "Applist data update onReceive");
            String appList = DataStorageManager.getInstance().getAppList();
            if (!TextUtils.isEmpty(appList)) {
                AppStore.getInstance().getAppList().parseAppList(appList);
            }
        }
    }
}
