/*
 * Builds a platform AlertDialog inside a DialogFragment from the argument Bundle that
 * AlertDialogBuilder fills, so the dialog can be rebuilt from those arguments. onCreateDialog
 * reads the title, message, button labels and cancelability, and leaves out any part whose
 * resource id is 0. Cancel and dismiss events go to a Listener. That Listener is the attached
 * Context if it implements the interface; otherwise findHost looks one up at the moment of the
 * event.
 */
package com.garsadex.sdk.utils.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment
{
    /**
     * Set only in onAttach, and only when the attached Context implements Listener.
     */
    public Listener listener;

    public static Listener getListener(AlertDialogFragment alertDialogFragment)
    {
        return alertDialogFragment.listener;
    }

    /**
     * Looks up the target fragment or hosting activity on each call; nothing is cached.
     */
    public static Listener resolveListener(AlertDialogFragment alertDialogFragment)
    {
        return alertDialogFragment.findListener();
    }

    public interface Listener
    {
        void onPositiveButtonClick(AlertDialogFragment alertDialogFragment);
        void onNegativeButtonClick(AlertDialogFragment alertDialogFragment);
        void onCancel(AlertDialogFragment alertDialogFragment);
        void onDismiss(AlertDialogFragment alertDialogFragment);
    }

    public static class AlertDialogBuilder
    {
        /**
         * Every setter writes into this Bundle, and build hands the same Bundle to the fragment as
         * its arguments.
         */
        public Bundle args = new Bundle();

        public AlertDialogBuilder setTitleId(int titleId)
        {
            args.putInt("title_id", titleId);
            return this;
        }

        public AlertDialogBuilder setMessageId(int messageId)
        {
            args.putInt("message_id", messageId);
            // Clears any earlier text so that the last of setMessageId and setMessageText wins.
            args.putString("message_text", null);
            return this;
        }

        public AlertDialogBuilder setPositiveId(int positiveId)
        {
            args.putInt("positive_id", positiveId);
            return this;
        }

        public AlertDialogBuilder setNegativeId(int negativeId)
        {
            args.putInt("negative_id", negativeId);
            return this;
        }

        public AlertDialogBuilder setMessageText(String text)
        {
            args.putString("message_text", text);
            // Zeroes the id because onCreateDialog prefers a non-zero message_id over the text.
            args.putInt("message_id", 0);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean b)
        {
            args.putBoolean("cancelable", b);
            return this;
        }

        public AlertDialogFragment build()
        {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Listener)
        {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        // The field from onAttach is tried first; the host lookup is the fallback.
        Listener listener = getListener(this);

        if (listener == null)
        {
            listener = resolveListener(this);
        }

        listener.onCancel(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        AlertDialog.Builder builder;

        // Devices on API 22 and later get the Material alert theme; older ones get the device
        // default dark theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }

        int titleId = args.getInt("title_id");
        int messageId = args.getInt("message_id");
        String messageText = args.getString("message_text");
        int positiveId = args.getInt("positive_id");
        int negativeId = args.getInt("negative_id");
        // An absent cancelable key means cancelable.
        boolean cancelable = args.getBoolean("cancelable", true);
        setCancelable(cancelable);

        if (titleId != 0)
        {
            builder.setTitle(titleId);
        }

        // Example: message_id 0 with message_text set shows the text; with both unset, the dialog
        // has no message.
        if (messageId != 0)
        {
            builder.setMessage(messageId);
        }
        else if (messageText != null)
        {
            builder.setMessage(messageText);
        }

        // A button is added only when its label id is non-zero.
        if (positiveId != 0)
        {
            builder.setPositiveButton(positiveId, new PositiveClickListener(this));
        }
        if (negativeId != 0)
        {
            builder.setNegativeButton(negativeId, new NegativeClickListener(this));
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Listener listener = getListener(this);
        if (listener == null)
        {
            listener = resolveListener(this);
        }

        listener.onDismiss(this);
    }

    private Listener findListener()
    {
        return findHost(Listener.class);
    }

    /**
     * Checks the target fragment before the activity; isAssignableFrom makes the unchecked cast
     * match the requested type, and null is returned when neither matches.
     */
    public <T> T findHost(Class<T> clazz)
    {
        Fragment targetFragment = getTargetFragment();

        if (targetFragment != null && clazz.isAssignableFrom(targetFragment.getClass()))
        {
            return (T) targetFragment;
        }

        if (getActivity() != null && clazz.isAssignableFrom(getActivity().getClass()))
        {
            return (T) getActivity();
        }

        return null;
    }
    public void setMessage(CharSequence msg)
    {
        // Before onCreateDialog has run there is no dialog yet, and the call does nothing.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null)
        {
            return;
        }

        dialog.setMessage(msg);
    }

}
