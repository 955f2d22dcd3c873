package com.garsadex.sdk.utils.ui;

import android.content.DialogInterface;

/**
 * AlertDialogFragment的按钮点击，转发给其Listener
 */
public class PositiveClickListener implements DialogInterface.OnClickListener
{
    public final AlertDialogFragment fragment;

    public PositiveClickListener(AlertDialogFragment fragment)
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

        listener.onPositiveButtonClick(fragment);
    }
}
