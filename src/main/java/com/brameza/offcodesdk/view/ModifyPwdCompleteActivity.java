package com.brameza.offcodesdk.view;

import android.os.Bundle;

import com.brameza.offcodesdk.R;

/**
 * 支付密码设置完成
 */
public class ModifyPwdCompleteActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_complete);
        findViewById(R.id.modify_complete_sure).setOnClickListener(v -> finish());
    }
}
