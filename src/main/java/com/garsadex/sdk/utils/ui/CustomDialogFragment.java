/*
 * Shows a configurable dialog with a title, message, sub text, up to two buttons and a check box,
 * laid out from layout_custom_dialog. CustomDialogBuilder collects the settings in a DialogConfig
 * that is bound straight into the fragment's field rather than its arguments. onCreate passes the
 * window settings from that config to the base class setters, createView inflates the layout and
 * caches its views, and onStart fills them through applyConfig. Button clicks and check box
 * changes are forwarded to the listeners in the config. Nothing in the config survives a system
 * recreation, which is why onCreate closes the dialog when config is null.
 */
package com.garsadex.sdk.utils.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsadex.sandbox.common.Preconditions;
import com.garsadex.sangforsdk.R;

/**
 * 自定义对话框，可设置标题、内容、按钮等
 */
public class CustomDialogFragment extends BaseDialogFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public TextView titleView;
    public TextView textView;
    public TextView subTextView;
    public Button positiveButton;
    public Button negativeButton;
    public View dividerView;
    /**
     * Needed by onCreate, onStart and the click handlers; assigned only through bindConfig, which
     * rejects null.
     */
    public DialogConfig config;
    public CheckBox checkBox;

    ///////////////////////////////////////////////////////////////////////////
    // static
    ///////////////////////////////////////////////////////////////////////////
    public static void setConfig(CustomDialogFragment fragment, DialogConfig config) {
        fragment.bindConfig(config);
    }

    public static class CustomDialogBuilder
    {
        public DialogConfig config;

        public CustomDialogBuilder(Context context) {
            config = new DialogConfig(context);
        }

        public CustomDialogBuilder setTitle(CharSequence title)
        {
            config.title = title;
            return this;
        }

        public CustomDialogBuilder setMessage(CharSequence message)
        {
            config.message = message;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int rid, View.OnClickListener listener)
        {
            // The label is resolved from the builder's context right away, so rid must be a valid
            // string resource.
            config.positiveText = config.context.getText(rid);
            config.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int rid, View.OnClickListener listener)
        {
            config.negativeText = config.context.getText(rid);
            config.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        /**
         * Cancelable dialogs are also made to cancel on an outside touch; the config's own
         * canceledOnTouchOutside value is still applied again later in onCreate.
         */
        public CustomDialogFragment build()
        {
            CustomDialogFragment fragment = new CustomDialogFragment();
            fragment.setCancelable(config.cancelable);
            if (config.cancelable) {
                fragment.setCanceledOnTouchOutside(true);
            }
            CustomDialogFragment.setConfig(fragment, config);
            return fragment;
        }
    }

    /**
     * Used when only one button is visible; the three style factories share their first three
     * arguments and differ in the last two.
     */
    public static ButtonStyle soloButtonStyle() {
        return new ButtonStyle(0x00FEFEFE, 0, 0, 35, 35);
    }

    /**
     * Used for the positive button when both buttons are visible.
     */
    public static ButtonStyle positiveStyle() {
        return new ButtonStyle(0x00FEFEFE, 0, 0, 35, 0);
    }

    /**
     * Used for the negative button when both buttons are visible.
     */
    public static ButtonStyle negativeOnlyStyle() {
        return new ButtonStyle(0x00FEFEFE, 0, 0, 0, 35);
    }

    ///////////////////////////////////////////////////////////////////////////
    // core
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup container) {

        // The views are cached in fields because applyConfig and the click handling use them after
        // inflation.
        View rootView = inflater.inflate(R.layout.layout_custom_dialog, container, false);

        titleView = rootView.findViewById(R.id.tv_custom_dialog_title);
        textView = rootView.findViewById(R.id.tv_custom_dialog_text);
        subTextView = rootView.findViewById(R.id.tv_custom_dialog_sub_text);
        negativeButton = rootView.findViewById(R.id.btn_custom_dialog_negative);
        positiveButton = rootView.findViewById(R.id.btn_custom_dialog_positive);
        dividerView = rootView.findViewById(R.id.view_divider);
        checkBox = rootView.findViewById(R.id.cb_custom_dialog_checkbox);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建时没有配置(回调无法恢复)，直接关闭
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }
        // These values go to the base class setters before the view is shown; the text content is
        // applied later in onStart.
        setWidth(config.width);
        setGravity(config.gravity);
        setCanceledBack(config.cancelable);
        setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        setAnimations(config.animations);
        setDimEnabled(config.dimEnabled);
        setBackgroundColor(config.backgroundColor);
        setRadius(config.radius);
        setAlpha(config.alpha);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the views are refreshed from the current config each time the
        // dialog becomes visible.
        applyConfig();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The configured listener runs before the auto dismiss, so it sees the dialog still
        // attached.
        if (R.id.btn_custom_dialog_negative == viewId) {
            if (null != config.negativeListener) {
                config.negativeListener.onClick(v);
            }
            if (config.autoDismiss) {
                dismiss();
            }
        } else if (R.id.btn_custom_dialog_positive == viewId) {
            if (null != config.positiveListener) {
                config.positiveListener.onClick(v);
            }
            if (config.autoDismiss) {
                dismiss();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // The check box listener is installed in createView, so check changes are passed straight
        // to the configured checkedChangeListener.
        config.checkedChangeListener.onCheckedChanged(v, isChecked);
    }

    private void bindConfig(DialogConfig config) {
        this.config = Preconditions.requireNonNull(config);
    }

    private void applyConfig() {

        if (TextUtils.isEmpty(config.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(config.title);
        }

        // An empty message leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(config.message)) {
            textView.setText(config.message);
        }

        // Size is applied in sp, and only when positive; 0 keeps the layout's size.
        if (config.textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        }

        if (config.textGravity > 0) {
            textView.setGravity(config.textGravity);
        }

        if (TextUtils.isEmpty(config.subText)) {
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setVisibility(View.VISIBLE);
            subTextView.setText(config.subText);
        }

        if (TextUtils.isEmpty(config.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(config.negativeText);

            // The negative button's style depends on whether the positive one has text: alone it
            // takes the solo style, otherwise the paired style.
            negativeButton.setBackground(
                TextUtils.isEmpty(config.positiveText) ? soloButtonStyle() : negativeOnlyStyle());
        }

        if (TextUtils.isEmpty(config.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(config.positiveText);

            positiveButton.setBackground(
                TextUtils.isEmpty(config.negativeText) ? soloButtonStyle() : positiveStyle());
        }

        // The divider appears only between two visible buttons.
        if (positiveButton.getVisibility() == View.VISIBLE
            && negativeButton.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(config.checkBoxText)) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(config.checkBoxText);
        }
    }
}
