package com.mirario.superapp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mirario.superapp.R;

/**
 * 用户协议（policyType 0）/ 隐私政策（policyType 1）
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        boolean privacy = getIntent().getIntExtra("policyType", 0) == 1;
        ((TextView) findViewById(R.id.titleTv)).setText(privacy ? R.string.privacy_tips_key2 : R.string.privacy_tips_key1);
        ((TextView) findViewById(R.id.policyTv)).setText(privacy ? R.string.privacy_policy_text : R.string.user_agreement_text);
        findViewById(R.id.closeBtn).setOnClickListener(v -> finish());
    }
}
