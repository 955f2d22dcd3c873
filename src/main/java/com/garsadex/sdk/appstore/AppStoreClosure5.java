package com.garsadex.sdk.appstore;

import android.content.DialogInterface;

public class AppStoreClosure5 implements DialogInterface.OnClickListener {
    private final AppStore appStore;

    public AppStoreClosure5(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.appStore.checkAndInstallItem(this.appStore.mAppList.getSecureBrowser());
    }
}
