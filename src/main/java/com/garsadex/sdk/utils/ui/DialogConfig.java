package com.garsadex.sdk.utils.ui;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

/**
 * CustomDialogFragment的配置
 */
public class DialogConfig {
    public final Context context;

    public CharSequence title;
    public CharSequence message;
    public CharSequence subText;
    public CharSequence checkBoxText;
    public CharSequence positiveText;
    public CharSequence negativeText;

    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean autoDismiss = true;
    public boolean dimEnabled = true;

    public float width;
    public float alpha = 1.0f;
    public float textSize;

    public int gravity;
    public int textGravity;
    public int animations;
    public int backgroundColor;
    public int radius;

    public DialogConfig(Context context) {
        this.context = context;
    }
}
