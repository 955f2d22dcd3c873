/*
 * Collects a six-digit verification number from an on-screen keypad, hands it to PwdInputActivity,
 * then closes itself. Key presses edit the PayEditText, whose input-finished callback copies its
 * text into verifyNum; both the keypad's last key and the confirm button read only verifyNum. So
 * until that callback fires, verifyNum stays empty and confirming shows the six-digit prompt.
 */
package com.brameza.offcodesdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brameza.offcodesdk.R;
import com.brameza.offcodesdk.widget.Keyboard;
import com.brameza.offcodesdk.widget.PayEditText;

public class InputVerifyNumActivity extends BaseActivity {
    public TextView cancelView;
    public Button sureButton;
    public PayEditText payEditText;
    public Keyboard keyboard;
    public String verifyNum = "";
    /**
     * Position matters: index 9 is the delete key and index 11 the confirm key, and the listener
     * relies on these positions.
     */
    public static final String[] KEYBOARD_KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_verify_num);
        initViews();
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
                // Positions 0-8 and 10 are digits, e.g. position 10 appends "0".
                if (position < 11 && position != 9) {
                    payEditText.addText(value);
                } else if (position == 9) {
                    payEditText.deleteText();
                } else if (position == 11) {
                    // Shows the prompt for anything under six characters, e.g. a stored "12345".
                    if (verifyNum != null && verifyNum.length() < 6) {
                        Toast.makeText(InputVerifyNumActivity.this, getResources().getString(R.string.input_six_verify), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(InputVerifyNumActivity.this, PwdInputActivity.class);
                        intent.putExtra("verifyNum", verifyNum);
                        // The next screen receives the number as the verifyNum extra, and this
                        // screen finishes so back navigation skips it.
                        startActivityForResult(intent, 1);
                        finish();
                    }
                }
            }
        });

        // 设置监听
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String value) {
                // Reads the field's whole text rather than the callback's argument.
                verifyNum = payEditText.getText().toString();
            }
        });
    }

    public void initViews() {
        cancelView = this.findViewById(R.id.verify_input_cancel);
        payEditText = this.findViewById(R.id.PayEditText_verify);
        keyboard = this.findViewById(R.id.KeyboardView_verify);
        sureButton = this.findViewById(R.id.verify_input_sure);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the keypad's confirm key, repeated for the on-screen button.
                if (verifyNum != null && verifyNum.length() < 6) {
                    Toast.makeText(InputVerifyNumActivity.this, getResources().getString(R.string.input_six_verify), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(InputVerifyNumActivity.this, PwdInputActivity.class);
                intent.putExtra("verifyNum", verifyNum);
                startActivityForResult(intent, 1);
                finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just closes the screen without passing anything on.
                finish();
            }
        });
    }
}
