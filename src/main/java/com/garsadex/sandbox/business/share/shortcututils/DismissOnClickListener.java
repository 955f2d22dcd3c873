/*
 * Closes a dialog on any button click, ignoring which button, then notifies the held
 * ShortcutHandler once it is dismissed.
 */
package com.garsadex.sandbox.business.share.shortcututils;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final ShortcutHandler callback;

    public DismissOnClickListener(ShortcutHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.onDialogDismissed();
    }
}
