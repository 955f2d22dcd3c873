package com.brameza.offcodesdk.view;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.brameza.offcodesdk.QrCodeSDKControl;
import com.brameza.offcodesdk.R;
import com.brameza.offcodesdk.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询并修改消费限额
 */
public class PayLimitActivity extends BaseActivity {
    public EditText singleView;
    public EditText dayView;
    public EditText nonPwdView;
    public String account;
    public String acctype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_limit);
        account = getIntent().getStringExtra("account");
        acctype = getIntent().getStringExtra("acctype");
        singleView = findViewById(R.id.pay_limit_single);
        dayView = findViewById(R.id.pay_limit_day);
        nonPwdView = findViewById(R.id.pay_limit_nonpwd);
        findViewById(R.id.pay_limit_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.pay_limit_sure).setOnClickListener(v -> savePayLimit());
        QrCodeSDKControl.getInstance().payLimitQuery(account, acctype, new QrCodeSDKControl.OnPayLimitQueryListener() {
            @Override
            public void onPayLimitQuerySuccess(ResponseBean o) {
                try {
                    JSONObject obj = new JSONObject(o.getMessage()).getJSONObject("obj");
                    singleView.setText(obj.optString("SINGLELIMIT"));
                    dayView.setText(obj.optString("DAYCOSTLIMIT"));
                    nonPwdView.setText(obj.optString("NONPWDLIMIT"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayLimitQueryFailed() {
                Toast.makeText(PayLimitActivity.this, R.string.offcode_pay_limit_query_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void savePayLimit() {
        QrCodeSDKControl.getInstance().payLimit(acctype, singleView.getText().toString(), dayView.getText().toString(),
                nonPwdView.getText().toString(), new QrCodeSDKControl.OnPayLimitListener() {
                    @Override
                    public void onPayLimitSuccess() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onPayLimitFailed() {
                        Toast.makeText(PayLimitActivity.this, R.string.offcode_pay_limit_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
