package com.brameza.offcodesdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brameza.offcodesdk.R;

/**
 * 输入学工号的对话框
 */
public class InputDialog extends Dialog {
    private OnFinishedListener listener;

    public InputDialog(Context context) {
        super(context);
        setTitle(R.string.offcode_input_num);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button sure = new Button(context);
        sure.setText(R.string.offcode_sure);
        sure.setOnClickListener(v -> {
            String num = input.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onFinished(num);
            }
        });
        layout.addView(input);
        layout.addView(sure);
        setContentView(layout);
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public interface OnFinishedListener {
        void onFinished(String num);
    }
}
