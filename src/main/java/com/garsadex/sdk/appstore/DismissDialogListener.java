/*
 * Dialog button listener that closes the clicked dialog and does nothing else, whichever button
 * was pressed.
 */
package com.garsadex.sdk.appstore;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    private final AppStore appStore;

    public DismissDialogListener(AppStore appStore) {
        this.appStore = appStore;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
