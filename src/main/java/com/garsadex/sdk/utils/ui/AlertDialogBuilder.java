package com.garsadex.sdk.utils.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * SDK内使用的系统对话框构造器
 */
public class AlertDialogBuilder
{
    public static class Builder extends AlertDialog.Builder
    {
        public Builder(Context context)
        {
            super(context);
        }
    }
}
