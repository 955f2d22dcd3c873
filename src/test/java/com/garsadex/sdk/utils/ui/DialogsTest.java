package com.garsadex.sdk.utils.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.nativeauth.NativeAuthTest;
import com.garsadex.sdk.utils.dialog.DialogManager;
import com.garsadex.sdk.utils.dialog.DialogWeight;
import com.garsadex.sdk.utils.dialog.IDialog;

import libemmsdk.ShadowNativeStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    public static class Host extends Activity implements AlertDialogFragment.Listener {
        final StringBuilder events = new StringBuilder();

        @Override public void onPositiveButtonClick(AlertDialogFragment f) { events.append("positive "); }
        @Override public void onNegativeButtonClick(AlertDialogFragment f) { events.append("negative "); }
        @Override public void onCancel(AlertDialogFragment f) { events.append("cancel "); }
        @Override public void onDismiss(AlertDialogFragment f) { events.append("dismiss "); }
    }

    private Host host;

    @Before
    public void start() {
        ShadowNativeStorage.reset();
        NativeAuthTest.startSdk();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void stop() {
        ShadowNativeStorage.reset();
    }

    private Dialog show(DialogFragment fragment) {
        fragment.show(host.getFragmentManager(), "dialog");
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    @Test
    public void alertReportsButtonsToListener() {
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            AlertDialogFragment fragment = new AlertDialogFragment.AlertDialogBuilder()
                    .setTitleId(R.string.pattern_lock_forgot_pwd)
                    .setMessageId(R.string.pattern_lock_forgot_pwd_content)
                    .setPositiveId(R.string.relogin_text)
                    .setNegativeId(R.string.cancel)
                    .build();
            AlertDialog dialog = (AlertDialog) show(fragment);
            assertEquals(host.getString(R.string.pattern_lock_forgot_pwd), shadowOf(dialog).getTitle().toString());
            assertEquals(host.getString(R.string.pattern_lock_forgot_pwd_content), shadowOf(dialog).getMessage().toString());
            fragment.setMessage("now");
            assertEquals("now", shadowOf(dialog).getMessage().toString());
            dialog.getButton(which).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals("positive dismiss negative dismiss ", host.events.toString());
    }

    @Test
    public void progressDialogShowsItsMessage() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message_id", R.string.logouting);
        args.putBoolean("cancelable", false);
        fragment.setArguments(args);
        ProgressDialog dialog = (ProgressDialog) show(fragment);
        assertEquals(host.getString(R.string.logouting), shadowOf(dialog).getMessage().toString());
        assertFalse(fragment.isCancelable());
    }

    @Test
    public void customDialogWithCheckboxAndCappedMessage() {
        StringBuilder events = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("line ").append(i).append('\n');
        }
        CustomDialogFragment.CustomDialogBuilder builder = new CustomDialogFragment.CustomDialogBuilder(host)
                .setTitle("Title")
                .setMessage(text)
                .setPositiveButton(R.string.confirm, v -> events.append("positive "))
                .setNegativeButton(R.string.cancel, v -> events.append("negative "));
        builder.config.checkBoxText = "remember";
        builder.config.checkedChangeListener = (v, checked) -> events.append("checked:" + checked + " ");
        CustomDialogFragment fragment = builder.build();
        Dialog dialog = show(fragment);

        assertEquals("Title", fragment.titleView.getText().toString());
        assertEquals(View.GONE, fragment.subTextView.getVisibility());
        assertEquals(View.VISIBLE, fragment.dividerView.getVisibility());
        assertEquals(host.getString(R.string.confirm), fragment.positiveButton.getText().toString());
        assertEquals(host.getString(R.string.cancel), fragment.negativeButton.getText().toString());
        AdapterScrollView scroll = (AdapterScrollView) fragment.textView.getParent();
        assertEquals(0.4f, scroll.maxHeightRatio, 0f);
        assertEquals((int) (0.4f * host.getResources().getDisplayMetrics().heightPixels), scroll.getHeight());
        assertTrue(fragment.textView.getHeight() > scroll.getHeight());

        fragment.checkBox.performClick();
        fragment.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("checked:true positive ", events.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customDialogClosesWhenRecreatedWithoutItsConfig() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        show(new CustomDialogFragment.CustomDialogBuilder(host).setMessage("m").build());
        host = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getFragmentManager().findFragmentByTag("dialog"));
    }

    static class Popup implements IDialog {
        final DialogWeight weight;
        final Dialog dialog;

        Popup(Activity activity, DialogWeight weight) {
            this.weight = weight;
            dialog = new AlertDialog.Builder(activity).setMessage(weight.name()).create();
            dialog.setOnDismissListener(d -> DialogManager.getInstance().dismissDialog(this));
        }

        @Override public void showIDialog() { dialog.show(); }
        @Override public void dismiss() { dialog.dismiss(); }
        @Override public DialogWeight getWeight() { return weight; }
    }

    @Test
    public void dialogManagerShowsHigherWeightFirst() {
        DialogManager manager = DialogManager.getInstance();
        manager.init();
        Popup low = new Popup(host, DialogWeight.LOW);
        Popup media = new Popup(host, DialogWeight.MEDIA);
        Popup high = new Popup(host, DialogWeight.HIGH);
        assertTrue(manager.checkShowEnable(host, low));
        low.showIDialog();
        assertTrue(manager.checkShowEnable(host, high));
        high.showIDialog();
        assertFalse(manager.checkShowEnable(host, media));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(low.dialog.isShowing());
        assertTrue(high.dialog.isShowing());
        assertFalse(media.dialog.isShowing());

        high.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.dialog.isShowing());
        assertSame(media, manager.mShowing.first.dialogRef.get());

        // media came out of its queue: a dialog waiting behind it there stays queued
        Popup next = new Popup(host, DialogWeight.MEDIA);
        assertFalse(manager.checkShowEnable(host, next));
        Popup top = new Popup(host, DialogWeight.HIGH);
        assertTrue(manager.checkShowEnable(host, top));
        top.showIDialog();
        top.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.dialog.isShowing());
        Popup last = new Popup(host, DialogWeight.MEDIA);
        assertFalse(manager.checkShowEnable(host, last));
        next.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last.dialog.isShowing());
    }
}
