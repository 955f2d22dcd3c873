/*
 * Dialog button listener that dismisses the dialog first and then asks the AppStore to check and
 * install its list's secure browser item, for any button pressed.
 */
package com.garsadex.sdk.appstore;

import android.content.DialogInterface;

public class InstallSecureBrowserListener implements DialogInterface.OnClickListener {
    private final AppStore appStore;

    public InstallSecureBrowserListener(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.appStore.checkAndInstallItem(this.appStore.mAppList.getSecureBrowser());
    }
}
