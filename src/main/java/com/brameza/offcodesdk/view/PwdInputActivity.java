/*
 * Runs a two-entry payment password flow: the user types a six-digit password, types it again to
 * confirm, and if both match it is sent with the verification number to
 * QrCodeSDKControl.modifyPwd. The keypad confirm key and the sure button both read the field and
 * call advanceStep, which moves between the entry and confirm stages using isConfirming and
 * firstPwd. A mismatch or a failed modify returns to the first stage; success shows a loading
 * dialog for two seconds, then opens ModifyPwdCompleteActivity and finishes.
 */
package com.brameza.offcodesdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brameza.offcodesdk.QrCodeSDKControl;
import com.brameza.offcodesdk.R;
import com.brameza.offcodesdk.widget.Keyboard;
import com.brameza.offcodesdk.widget.LoadingDialog;
import com.brameza.offcodesdk.widget.PayEditText;

public class PwdInputActivity extends BaseActivity
{
    public TextView cancelView;
    public TextView titleView;
    public TextView operatorView;
    public Button sureButton;
    public PayEditText payEditText;
    public Keyboard keyboard;
    public String password;
    public String verifyNum;
    public String firstPwd;
    public String confirmPwd;
    /**
     * Set to true in onCreate before initViews, so the titles are the set-password texts.
     */
    public boolean isSettingPwd;
    public static final String[] KEYBOARD_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};
    /**
     * False during first entry, true while waiting for the repeated password.
     */
    public boolean isConfirming;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_input);
        // Null when the launching intent carries no verifyNum extra, and passed unchanged to
        // modifyPwd.
        verifyNum = getIntent().getStringExtra("verifyNum");
        isSettingPwd = true;
        initViews();
        // initViews must run first, since setupKeyboardKeys and setupListeners use the views it
        // looks up.
        setupKeyboardKeys();
        setupListeners();
    }

    private void setupKeyboardKeys() {
        keyboard.setKeyboardKeys(KEYBOARD_KEYS);
    }

    private void setupListeners() {
        keyboard.setOnClickKeyboardListener(new Keyboard.OnKeyClickListener() {
            @Override
            public void onKeyClick(int position, String value) {
                if (position < 11 && position !=9) {
                    payEditText.addText(value);
                } else if (position == 9) {
                    payEditText.deleteText();
                } else if (position == 11) {
                    // Reads the field directly, so the check does not depend on the input-finished
                    // callback having fired.
                    password = payEditText.getText().toString();
                    if (password.length() < 6) {
                        Toast.makeText(PwdInputActivity.this, getResources().getString(R.string.six_pwd_pls), Toast.LENGTH_SHORT).show();
                    } else {
                        advanceStep(isSettingPwd);
                    }
                }
            }
        });

        // 设置监听
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String value) {
                password = payEditText.getText().toString();
            }
        });
    }

    private void initViews()
    {
        payEditText = this.findViewById(R.id.PayEditText_pay);
        keyboard = this.findViewById(R.id.KeyboardView_pay);
        cancelView = this.findViewById(R.id.pwd_input_cancel);
        titleView = this.findViewById(R.id.pwd_input_title);
        titleView.setText(isSettingPwd ? getResources().getString(R.string.set_pay_pwd) : getResources().getString(R.string.modify_pay_pwd));
        operatorView = this.findViewById(R.id.pwd_input_operator);
        operatorView.setText(isSettingPwd ? getResources().getString(R.string.input_six_pwd) : getResources().getString(R.string.input_pay_pwd));
        sureButton = this.findViewById(R.id.pwd_input_sure);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = payEditText.getText().toString();
                if (password.length() < 6) {
                    Toast.makeText(PwdInputActivity.this, getResources().getString(R.string.six_pwd_pls), Toast.LENGTH_SHORT).show();
                } else {
                    advanceStep(isSettingPwd);
                }
            }
        });

    }

    private void advanceStep(boolean isSettingPwd)
    {
        if (isSettingPwd)
        {
            // First six-digit entry: remember it as firstPwd, switch the prompt to the repeat
            // text, show the sure button and clear the field for the second entry.
            if (!isConfirming)
            {
                titleView.setText(getResources().getString(R.string.set_pay_pwd));
                operatorView.setText(getResources().getString(R.string.input_pwd_again));
                firstPwd = password;
                isConfirming = true;
                sureButton.setVisibility(View.VISIBLE);
                payEditText.clearText();
                return;
            } else
                confirmPassword();
        } else
        {
            // Only reached when the flag is false; clears the stage state without sending
            // anything.
            isConfirming = false;
            firstPwd = "";
            confirmPwd = "";
        }
    }

    private void confirmPassword()
    {
        confirmPwd = password;
        isConfirming = false;
        // Any difference, e.g. 123456 then 123465, discards both entries and returns to the
        // first-entry prompt with the sure button hidden.
        if (!firstPwd.equals(confirmPwd))
        {
            Toast.makeText(this, getResources().getString(R.string.pwd_not_equal), Toast.LENGTH_SHORT).show();
            firstPwd = "";
            confirmPwd = "";
            payEditText.clearText();
            sureButton.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.set_pay_pwd));
            operatorView.setText(getResources().getString(R.string.input_six_pwd));
            return;
        }
        // Runs only after both entries match; the callbacks below decide whether the screen stays
        // or moves on.
        QrCodeSDKControl.getInstance().modifyPwd(password, verifyNum, new QrCodeSDKControl.OnModifyListener() {
            @Override
            public void onModifyFailed() {
                // isConfirming was already reset, so the next six digits start a fresh first
                // entry.
                Toast.makeText(PwdInputActivity.this, PwdInputActivity.this.getResources().getString(R.string.reset_pwd_failed), Toast.LENGTH_SHORT).show();
                payEditText.clearText();
                sureButton.setVisibility(View.GONE);
                titleView.setText(PwdInputActivity.this.getResources().getString(R.string.set_pay_pwd));
                operatorView.setText(PwdInputActivity.this.getResources().getString(R.string.input_six_pwd));
            }

            @Override
            public void onModifySuccess() {
                final LoadingDialog loadingDialog = new LoadingDialog(PwdInputActivity.this);
                loadingDialog.show();
                // The two-second wait runs on a separate thread, keeping the UI thread free while
                // the loading dialog shows.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000L);
                            loadingDialog.dismiss();
                            PwdInputActivity.this.startActivity(new Intent(PwdInputActivity.this, ModifyPwdCompleteActivity.class));
                            PwdInputActivity.this.finish();
                            return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }
}
