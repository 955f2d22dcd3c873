package com.mirario.superapp.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mirario.superapp.AppConfig;
import com.mirario.superapp.R;
import com.mirario.superapp.dialog.PrivacyDialog;

public class LoginActivity extends Activity {

    public PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        if (!AppConfig.instance.getBoolean(PrivacyDialog.isAgreePrivacy)) {
            privacyDialog = new PrivacyDialog(this);
            privacyDialog.showPrivacyDialog();
        }
    }

    /**
     * 存储权限结果：同意时缓存放外置 sdcard，否则放内置
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 123) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getExternalCacheDir() != null) {
            AppConfig.instance.putString(AppConfig.KEY_EXTERNAL_CACHE_DIR, getExternalCacheDir().getAbsolutePath());
        } else {
            AppConfig.instance.putString(AppConfig.KEY_INTERNAL_CACHE_DIR, getCacheDir().getAbsolutePath());
        }
    }
}
