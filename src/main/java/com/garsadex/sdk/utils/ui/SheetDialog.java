package com.garsadex.sdk.utils.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsadex.sangforsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作列表，带取消按钮
 */
public class SheetDialog extends DialogFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener {

    public int gravity = Gravity.BOTTOM;
    public int offset;
    public int animationStyle;
    public boolean canceledOnTouchOutside = true;
    public List<String> items = new ArrayList<>();
    public AdapterView.OnItemClickListener itemClickListener;

    public static class Builder {
        public final SheetDialog dialog = new SheetDialog();

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public Builder setOffset(int offset) {
            dialog.offset = offset;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            dialog.animationStyle = animationStyle;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setItems(List<String> items, AdapterView.OnItemClickListener listener) {
            dialog.items = items;
            dialog.itemClickListener = listener;
            return this;
        }

        public SheetDialog build() {
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diaolg_sheet, container, false);
        ListView listView = view.findViewById(R.id.lv_dialog_sheet);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.item_sheet_dialog,
            R.id.tv_sheet_item, items));
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.btn_dialog_sheet).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = gravity;
        params.y = offset;
        if (animationStyle != 0) {
            params.windowAnimations = animationStyle;
        }
        window.setAttributes(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
