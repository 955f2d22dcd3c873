package com.garsadex.sdk.nativeauth;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintHelper;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.ui.SheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地锁界面：承载手势(GestureFragment)或指纹(FingerFragment)验证/录制
 */
public class LockActivity extends Activity implements LockVerifyCallback, FingerFragment.FingerFragmentCallback
{
    public static final String TAG = "LockActivity";
    public static final String FRAGMENT_TAG_GESTURE = "TAG.Fragment.Gesture";
    public static final String FRAGMENT_TAG_FINGER = "TAG.Fragment.Finger";
    public static final String FRAGMENT_TAG_MORE_SHEET = "TAG.Fragment.MoreSheet";

    public NativeAuthManager mAuthManager;
    public boolean mAllowGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        mAuthManager = NativeAuthManager.getInstance();
        mAuthManager.onAttachLockView(this);
        mAllowGoBack = getIntent().getBooleanExtra("EasyApp.Lock.AllowGoBack", false);

        Drawable background = DataStorageManager.getInstance().getNativeAuthBg();
        if (background != null)
        {
            ((ImageView) findViewById(R.id.iv_native_auth_bg)).setImageDrawable(background);
        }

        if (savedInstanceState == null)
        {
            showFragment(isShowFingerprint());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mAuthManager.onDetachLockView(this);
    }

    private boolean isShowFingerprint()
    {
        if (getIntent().getBooleanExtra("Lock.ShowFingerprintPattern", false))
        {
            return true;
        }
        if (getIntent().getBooleanExtra("Lock.ShowGesturesPattern", false))
        {
            return false;
        }
        return mAuthManager.isFingerprintConfigured() && FingerprintHelper.getInstance().isFingerprintAvailable();
    }

    private void showFragment(boolean fingerprint)
    {
        SFLogN.info(TAG, "showFragment fingerprint:" + fingerprint);
        Fragment fragment;
        String tag;
        if (fingerprint)
        {
            fragment = new FingerFragment();
            tag = FRAGMENT_TAG_FINGER;
        }
        else
        {
            fragment = new GestureFragment();
            Bundle args = new Bundle();
            args.putBoolean("EasyApp.Lock.AllowGoBack", mAllowGoBack);
            fragment.setArguments(args);
            tag = FRAGMENT_TAG_GESTURE;
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.native_auth_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        if (mAllowGoBack)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onUnLockVerifySuccess(int inputType)
    {
        SFLogN.info(TAG, "onUnLockVerifySuccess type:" + inputType);
        mAuthManager.resetNativeAuthRuntimeStatus();
        mAuthManager.onVerifySuccess();
    }

    @Override
    public void onRecordPatternPasswordSuccess(int recordState, String patternPwd)
    {
        SFLogN.info(TAG, "onRecordPatternPasswordSuccess type:" + recordState);
        // 2 手势，1 指纹(与 Key.Type.UnLock 一致)
        if (recordState == 2)
        {
            mAuthManager.getActivityLockServerModel().setLockPassword(patternPwd).setCurrentWrongTimes(0).save();
            mAuthManager.setGesturesConfigured(true);
        }
        else if (recordState == 1)
        {
            mAuthManager.setFingerprintConfigured(true);
        }
    }

    @Override
    public void onSwitchGestureFragment(boolean isAutoSwitch)
    {
        showFragment(false);
    }

    @Override
    public void onShowMoreSettings(FingerFragment.OperateTAG tag)
    {
        switch (tag)
        {
            case TAG_OPERATE_LOGOUT:
                onVPNLogout();
                break;
            case TAG_OPERATE_SWITCH_GESTURE:
                onSwitchGestureFragment(false);
                break;
            default:
                showMoreSheet(tag == FingerFragment.OperateTAG.TAG_OPERATE_SWITCH_AND_SKIP);
                break;
        }
    }

    // 更多操作：切换手势，以及注销或跳过(取消本次验证)
    private void showMoreSheet(final boolean skip)
    {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.switch_gestures));
        items.add(getString(skip ? R.string.skip : R.string.log_off));

        new SheetDialog.Builder().setGravity(Gravity.BOTTOM).setOffset(0)
                .setAnimationStyle(R.style.DialogRiseUpStyle)
                .setCanceledOnTouchOutside(true).setCancelable(true)
                .setItems(items, new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (position == 0)
                        {
                            onSwitchGestureFragment(false);
                        }
                        else if (skip)
                        {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        else
                        {
                            onVPNLogout();
                        }
                    }
                })
                .build().show(getFragmentManager(), FRAGMENT_TAG_MORE_SHEET);
    }

    @Override
    public void onVPNLogout()
    {
        mAuthManager.performLogoutVpn();
    }
}
