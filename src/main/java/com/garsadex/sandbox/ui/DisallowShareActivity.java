package com.garsadex.sandbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garsadex.sandbox.business.share.shortcututils.ShortcutHandler;
import com.garsadex.sandbox.common.ReportKeys;
import com.garsadex.sandbox.common.component.SafeComponentType;
import com.garsadex.vpn.base.BaseActivity;

public class DisallowShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        ReportKeys.init();
        Intent intent = getIntent();
        // Shortcut intents are handled elsewhere; otherwise explain why sharing was blocked
        if (!ShortcutHandler.getInstance().handleIntent(intent)) {
            int safeType = getIntent().getIntExtra("extra_safe_component_type", SafeComponentType.NONE.ordinal());
            String clipText;
            switch (SafeComponentType.values()[safeType]) {
                case SAFE_DOWNLOADS:
                    clipText = ReportKeys.ClipboardConstants.DOWNLOADS_MESSAGE ;
                    break;
                case SAFE_MEDIA_SERVICE:
                    clipText = ReportKeys.ClipboardConstants.MEDIA_SERVICE_MESSAGE;
                    break;
                default:
                    clipText = ReportKeys.ClipboardConstants.DEFAULT_MESSAGE + getAppLabel();
                    break;
            }

            boolean notAllowExternalSdcard = getIntent().getBooleanExtra("extra_not_allow_external_sdcard", false);
            if(notAllowExternalSdcard) {
                clipText = ReportKeys.ClipboardConstants.EXTERNAL_SDCARD_MESSAGE;
            }
            Toast.makeText(this, clipText, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private String getAppLabel() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShortcutHandler.getInstance().attach(this);
    }
}
