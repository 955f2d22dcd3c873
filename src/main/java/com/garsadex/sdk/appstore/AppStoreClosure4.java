package com.garsadex.sdk.appstore;

import android.content.DialogInterface;

public class AppStoreClosure4 implements DialogInterface.OnClickListener {
    private final AppStore appStore;

    public AppStoreClosure4(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
