package com.garsadex.sdk.utils.ui;

import android.content.DialogInterface;

/**
 * AlertDialogFragment的按钮点击，转发给其Listener
 */
public class NegativeClickListener implements DialogInterface.OnClickListener
{
    public final AlertDialogFragment fragment;

    public NegativeClickListener(AlertDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AlertDialogFragment.Listener listener = AlertDialogFragment.getListener(fragment);

        if (listener == null)
        {
            listener = AlertDialogFragment.resolveListener(fragment);
        }

        listener.onNegativeButtonClick(fragment);
    }
}
