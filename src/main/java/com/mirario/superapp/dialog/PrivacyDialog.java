/*
 * Shows a modal privacy-consent dialog and acts on the user's choice. The body text carries two
 * tappable policy links. The constructor builds the window and the styled text, and
 * showPrivacyDialog displays it. Declining stores false under isAgreePrivacy and finishes the
 * hosting LoginActivity. Agreeing stores true, starts the push, analytics, mini-program and X5
 * SDKs, requests storage permission and creates the Tencent instance that getmTencent returns.
 */
package com.mirario.superapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.igexin.sdk.PushManager;
import com.mirario.superapp.AppConfig;
import com.mirario.superapp.BuildConfig;
import com.mirario.superapp.R;
import com.mirario.superapp.WXApplication;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.mirario.superapp.ui.activity.PrivacyActivity;
import com.mirario.superapp.util.SuperAppConfig;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PrivacyDialog extends Dialog implements View.OnClickListener{

    public Context context;
    public TextView cancelTv, agreeTv, contentTv;
    /**
     * Preference key for the consent choice in AppConfig; the cancel button writes false and the
     * agree button writes true.
     */
    public static final String isAgreePrivacy = "isAgreePrivacy";
    /**
     * Stays null until the agree button is pressed, and getmTencent returns it as it stands.
     */
    public Tencent mTencent;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        init();
    }

    private void init() {
        Window window = getWindow();
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With outside touch and the back key both disabled, the dialog can only be closed through
        // its two buttons.
        setCancelable(false);
        setContentView(R.layout.dialog_privacy);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        cancelTv = findViewById(R.id.cancelTv);
        agreeTv = findViewById(R.id.agreeTv);
        contentTv = findViewById(R.id.contentTv);
        cancelTv.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
        setPrivacyTv();

    }

    private void setPrivacyTv() {
        String def = context.getResources().getString(R.string.privacy_tips_dialog);
        String key1 = context.getResources().getString(R.string.privacy_tips_key1);
        String key2 = context.getResources().getString(R.string.privacy_tips_key2);

        // Only the first occurrence of each key gets spans. Both keys must appear in the tips
        // text, since an index of -1 would make setSpan throw.
        int start1 = def.indexOf(key1);
        int start2 = def.indexOf(key2);

        SpannableString spannableString = new SpannableString(def);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_032)), start1, start1+key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_032)), start2, start2+key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The colour span and this clickable span cover the same range. updateDrawState turns off
        // the default underline, so the link shows only as coloured text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyActivity.class);
                // The first key's link passes policyType 0 and the second key's passes 1.
                intent.putExtra("policyType", 0);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start1, start1+key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("policyType", 1);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start2, start2+key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(spannableString);
    }

    public int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which is
        // cast to 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public  Tencent getmTencent() {
        return mTencent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                // The cast below needs the dialog to have been built with a LoginActivity context.
                // Declining closes that activity as well as the dialog.
                AppConfig.instance.putBoolean(isAgreePrivacy, false);
                ((LoginActivity)context).finish();
                dismiss();
                break;
            case R.id.agreeTv:
                // Consent is saved first. The SDK start-ups that follow run only on this branch,
                // so none of them start before the user agrees.
                AppConfig.instance.putBoolean(isAgreePrivacy, true);
                PushManager.getInstance().initialize(context);
                UMConfigure.init(context, SuperAppConfig.UM_APP_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE,"");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
                WXApplication.instance.initDCUniMPSDK();
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                    @Override
                    public void onCoreInitFinished() {
                    }

                    @Override
                    public void onViewInitFinished(boolean isX5) {
                        Log.d("app", " onViewInitFinished is " + isX5);
                    }
                };
                // The application context is passed here. The callback only logs whether the X5
                // core was loaded.
                QbSdk.initX5Environment(context.getApplicationContext(), cb);
                String PERMISSIONS_STORAGE[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // The result goes to the host activity's permission callback with request code
                // 123, and this cast needs the context to be an Activity.
                ActivityCompat.requestPermissions(((Activity)context), PERMISSIONS_STORAGE, 123);
                mTencent = Tencent.createInstance(BuildConfig.QQAPPID, context.getApplicationContext(), "com.mirario.zjtu.UploadFileProvider");
                dismiss();
                break;
        }
    }

    public void showPrivacyDialog() {
        // Repeated calls while the dialog is on screen return here without showing it again.
        if (isShowing()) {
            return;
        }
        show();
    }
}
