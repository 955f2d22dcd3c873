package com.brameza.offcodesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameza.offcodesdk.utils.MealViewUtils;

/**
 * 6位密码输入框，输入内容以圆点显示，满6位时回调
 */
public class PayEditText extends LinearLayout {
    private static final int LENGTH = 6;
    private final StringBuilder text = new StringBuilder();
    private OnInputFinishedListener listener;

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            addView(box, new LayoutParams(0, MealViewUtils.dip2px(context, 44), 1));
        }
    }

    public void addText(String value) {
        if (text.length() >= LENGTH) {
            return;
        }
        text.append(value);
        refresh();
        if (text.length() == LENGTH && listener != null) {
            listener.onInputFinished(text.toString());
        }
    }

    public void deleteText() {
        if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
            refresh();
        }
    }

    public void clearText() {
        text.setLength(0);
        refresh();
    }

    public String getText() {
        return text.toString();
    }

    private void refresh() {
        for (int i = 0; i < LENGTH; i++) {
            ((TextView) getChildAt(i)).setText(i < text.length() ? "●" : "");
        }
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        this.listener = listener;
    }

    public interface OnInputFinishedListener {
        void onInputFinished(String text);
    }
}
