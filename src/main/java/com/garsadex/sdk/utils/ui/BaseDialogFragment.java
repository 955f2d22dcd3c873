package com.garsadex.sdk.utils.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：保存窗口参数，在onStart时应用到窗口上（0表示未设置）
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public int gravity;
    public boolean canceledOnTouchOutside = true;
    public float width;
    public int animations;
    public boolean dimEnabled = true;
    public int backgroundColor;
    public int radius;
    public float alpha = 1.0f;

    public abstract View createView(Context context, LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.getContext(), inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        Window window = dialog.getWindow();
        if (backgroundColor != 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(radius);
            window.setBackgroundDrawable(background);
        }

        WindowManager.LayoutParams params = window.getAttributes();
        if (width > 0) {
            params.width = (int) (width * getResources().getDisplayMetrics().widthPixels);
        }
        if (gravity != 0) {
            params.gravity = gravity;
        }
        if (animations != 0) {
            params.windowAnimations = animations;
        }
        params.alpha = alpha;
        if (dimEnabled) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        window.setAttributes(params);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setCanceledBack(boolean cancel) {
        setCancelable(cancel);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setAnimations(int animations) {
        this.animations = animations;
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
