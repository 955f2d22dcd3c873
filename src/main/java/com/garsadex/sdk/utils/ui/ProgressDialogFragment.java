/*
 * Shows a spinner ProgressDialog whose message comes from the message_id string resource in the
 * fragment's arguments, cancelable unless the arguments set cancelable to false.
 */
package com.garsadex.sdk.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        ProgressDialog pd = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        int messageId = args.getInt("message_id");
        boolean cancelable = args.getBoolean("cancelable", true);
        // getString requires message_id to name an existing string resource.
        pd.setMessage(getString(messageId));
        setCancelable(cancelable);
        return pd;
    }
}
