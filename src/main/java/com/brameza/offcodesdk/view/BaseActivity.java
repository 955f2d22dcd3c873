package com.brameza.offcodesdk.view;

import android.app.Activity;

public class BaseActivity extends Activity {
}
