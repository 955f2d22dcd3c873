/*
 * A fingerprint lock screen that reads its launch mode from the host activity's intent, shows a
 * keyhole image and an operate button, and opens a fingerprint dialog each time it resumes. The
 * host context supplies two callbacks when attached: one handles the "more" actions and the switch
 * to gesture lock, the other receives unlock results. The operate button's view tag holds an
 * OperateTAG, chosen in refreshUI from the ticket lock config and whether fingerprint and gesture
 * are configured; onClick passes that tag to the host. The dialog reports back through the
 * FingerprintDialog.Callback methods, which dismiss it, notify the host, or finish the activity
 * with a result.
 */
package com.garsadex.sdk.nativeauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.device.hardware.VendorUtils;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintDialog;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintManagerCompat;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.utils.BitmapCache;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SdkVersionUtils;

import java.io.InputStream;

/**
 * 指纹识别锁屏
 */
public class FingerFragment extends Fragment implements View.OnClickListener, FingerprintDialog.Callback {

    public static final String TAG = "FingerFragment";
    /**
     * Used as the fragment-manager tag, so showFingerprintDialog can find an existing dialog and
     * reuse it instead of stacking a second one.
     */
    public static final String FRAGMENT_TAG_FINGERPRINT_DIALOG = "FRAGMENT_TAG_FINGERPRINT_DIALOG";

    /**
     * Stored as the operate button's view tag by refreshUI and passed to onShowMoreSettings from
     * onClick.
     */
    public enum OperateTAG {
        TAG_OPERATE_LOGOUT,
        TAG_OPERATE_SWITCH_GESTURE,
        TAG_OPERATE_SWITCH_AND_LOGOUT,
        TAG_OPERATE_SWITCH_AND_SKIP
    }

    /**
     * Implemented by the host context; it is picked up in onAttachCompat only when the host
     * implements it.
     */
    public interface FingerFragmentCallback {
        /**
         * 切换到手势锁屏界面
         */
        void onSwitchGestureFragment(boolean isAutoSwitch);

        /**
         * 显示更多设置的信息
         *
         * @param tag 标记类型
         */
        void onShowMoreSettings(OperateTAG tag);

        /**
         * 退出VPN登录
         */
        void onVPNLogout();
    }

    public boolean mIsFromSettings; // 是否是从设置过来的
    /**
     * Keeps this default when the intent has no extra. It is compared with TYPE_AUTH_LOCK_ACTIVITY
     * in onResume and with TYPE_RECORD_PATTERN_LOCK on a fingerprint success.
     */
    public int mType = GestureFragment.TYPE_AUTH_LOCK_ACTIVITY;

    public TextView mDescribeText;
    public ImageView mFingerprintBtn;
    public Button mOperateBtn;

    /**
     * Null until a host implementing the interface attaches, and cleared again in onDetach;
     * onClick and the positive-button handler check it for null before use.
     */
    public FingerFragmentCallback mFingerFragmentCallback = null;
    public TicketAuthManager mTicketAuthManager = null;
    public IActivityLockServerModel mActivityLockModel;
    public FingerprintManagerCompat mFingerprintManager = null;
    /**
     * Set only when the host implements LockVerifyCallback; onFingerprintAuthSuccess calls it with
     * no null check, so the host is expected to provide it.
     */
    public LockVerifyCallback mLockVerifyCallback = null;

    /**
     * 获取Activity传递过来的额外数据
     */
    private void getDataFromIntent() {
        // When the fragment has no activity yet, both fields keep their defaults: false and
        // TYPE_AUTH_LOCK_ACTIVITY.
        if (getActivity() != null) {
            mIsFromSettings = getActivity().getIntent().getBooleanExtra("Lock.IsFromSettings", false);
            mType = getActivity().getIntent().getIntExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_LOCK_ACTIVITY);
        }
    }

    /**
     * 跳转录入指纹
     */
    private void gotoRecordFinger() {
        SFLogN.info(TAG, "goto gotoRecordFinger");
        // Vendors are checked in order, Huawei first. Every branch starts through
        // startSettingActivitySafety, so an intent that no activity on the device can handle falls
        // back to the general settings screen.
        if (VendorUtils.isHuawei()) {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startSettingActivitySafety(intent);
        } else if (VendorUtils.isVivo()) {
            // The explicit component in the settings package may not exist on a given device;
            // startActivity then throws, and the caller catches it.
            ComponentName componetName = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$FingerpintAndFaceSettingsActivity");
            Intent intent = new Intent();
            intent.setComponent(componetName);
            startSettingActivitySafety(intent);
        } else if (VendorUtils.isOppo()) {
            ComponentName componetName = new ComponentName(
                    "com.android.settings",
                    "com.oppo.settings.fingerprint.FingerprintSettings");
            Intent intent = new Intent();
            intent.setComponent(componetName);
            startSettingActivitySafety(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startSettingActivitySafety(intent);
        }
    }

    /**
     * Checks the shared BitmapCache first, keyed by asset name. On a miss it decodes the asset and
     * caches the result. If opening the asset throws, bm stays null and null is returned.
     */
    public static Bitmap loadBitmapFromAssets(Context ctx, String assetsName) {
        BitmapCache bitmapCache = NativeAuthManager.getInstance().getBitmapCache();
        Bitmap bm = bitmapCache.getBitmap(assetsName);
        if (bm != null) {
            return bm;
        }

        InputStream is = null;
        try {
            is = ctx.getAssets().open(assetsName);
            bm = BitmapFactory.decodeStream(is);
            bitmapCache.putBitmap(assetsName, bm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success path and the failure path, so the asset stream is closed
            // either way.
            IoUtils.close(is);
        }

        return bm;
    }

    /**
     * Called from both onAttach overloads. Each cast happens only when the context implements that
     * interface, so a host that implements neither leaves both callbacks null.
     */
    private void onAttachCompat(Context context) {
        if (context instanceof FingerFragmentCallback) {
            SFLogN.info(TAG, "Finger fragment callback registered");
            mFingerFragmentCallback = (FingerFragmentCallback)context;
        }
        if (context instanceof LockVerifyCallback) {
            SFLogN.info(TAG, "Lock verify callback registered");
            mLockVerifyCallback = (LockVerifyCallback)context;
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // 从设置更多过来
        if (mIsFromSettings) {
            // INVISIBLE hides the button but keeps its space in the layout, unlike the GONE used
            // below.
            mOperateBtn.setVisibility(View.INVISIBLE);
        } else {
            // 未配置指纹
            if (!mTicketAuthManager.isFingerprintConfigured()) {
                // Fingerprint not configured. For example, with TICKET_AUTH_FIGURE and fingerprint
                // hardware present, the button is removed. Without the hardware it is tagged to
                // switch to gesture lock. TICKET_AUTH_FREE and unknown configs set no tag, so a
                // later click stops at the null-tag check in onClick.
                switch (mTicketAuthManager.getTicketLockConfig()) {
                    case TICKET_AUTH_FIGURE:
                        if (mFingerprintManager.isHardwareDetected()) {
                            mOperateBtn.setVisibility(View.GONE);
                        } else {
                            mOperateBtn.setTag(OperateTAG.TAG_OPERATE_SWITCH_GESTURE);
                            mOperateBtn.setText(R.string.more_operate);
                        }
                        break;
                    case TICKET_AUTH_BOTH:
                        mOperateBtn.setTag(OperateTAG.TAG_OPERATE_SWITCH_GESTURE);
                        mOperateBtn.setText(R.string.more_operate);
                        break;
                    case TICKET_AUTH_INVALID:
                        mOperateBtn.setTag(OperateTAG.TAG_OPERATE_SWITCH_AND_SKIP);
                        mOperateBtn.setText(R.string.more_operate);
                        break;
                    case TICKET_AUTH_FREE:
                        break;
                    default:
                        break;
                }
            } else {
                // 已配置指纹
                switch (mTicketAuthManager.getTicketLockConfig()) {
                    case TICKET_AUTH_FIGURE:
                        mOperateBtn.setTag(OperateTAG.TAG_OPERATE_LOGOUT);
                        mOperateBtn.setText(R.string.more_operate);
                        break;
                    case TICKET_AUTH_FREE:
                    case TICKET_AUTH_BOTH:
                    case TICKET_AUTH_INVALID:
                        if (!mTicketAuthManager.isGestureConfigured()){
                            mOperateBtn.setTag(OperateTAG.TAG_OPERATE_LOGOUT);
                            mOperateBtn.setText(R.string.more_operate);
                        } else {
                            mOperateBtn.setTag(OperateTAG.TAG_OPERATE_SWITCH_AND_LOGOUT);
                            mOperateBtn.setText(R.string.more_operate);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An existing dialog is shown again only when it is not visible, and is returned either way.
     * Otherwise a new cancelable dialog is built, one that ignores touches outside it.
     */
    private FingerprintDialog showFingerprintDialog() {
        FingerprintDialog dialog = (FingerprintDialog)getFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_FINGERPRINT_DIALOG);
        if (dialog != null) {
            if (!dialog.isVisible()) {
                dialog.show(getFragmentManager(), FRAGMENT_TAG_FINGERPRINT_DIALOG);
            }
            return dialog;
        }

        FingerprintDialog.Builder builder = new FingerprintDialog.Builder();
        builder.setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setBackgroundColor(Color.WHITE)
                .setRadius(35);
        dialog = builder.create();
        // Makes this fragment the dialog's target fragment, giving the dialog a reference back to
        // it.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), FRAGMENT_TAG_FINGERPRINT_DIALOG);

        return dialog;
    }

    /**
     * Falls back once. If the general settings intent also fails, that exception is not caught
     * here.
     */
    private void startSettingActivitySafety(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            SFLogN.info(TAG, "startSettingActivitySafety failed, will goto common settings", e);
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Invoked on API 23 and above. The deprecated Activity overload at the end of the class covers
     * older platforms.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachCompat(context);
    }

    @Override
    public void onClick(View v) {
        // The click source is identified by comparing view references, since one listener serves
        // both views.
        if (v == mOperateBtn) {
            if (mFingerFragmentCallback != null) {
                //获取按钮的 tag 标记并传回给调用者，以便区分所对应的操作
                SFLogN.error(TAG, "mOperateBtn.getTag():" + String.valueOf(mOperateBtn.getTag()));
                // A null tag means refreshUI chose no action for the current config. Returning
                // here keeps a null from reaching onShowMoreSettings.
                if (mOperateBtn.getTag() == null) {
                    SFLogN.error(TAG, "Get operate text Tag Fail.");
                    return;
                }
                OperateTAG otag = (OperateTAG)mOperateBtn.getTag();
                mFingerFragmentCallback.onShowMoreSettings(otag);
            }
        } else if (v == mFingerprintBtn) {
            showFingerprintDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These singletons must be set before onCreateView and onResume, which call refreshUI and
        // mActivityLockModel.
        mTicketAuthManager = TicketAuthManager.getInstance();
        mFingerprintManager = FingerprintManagerCompat.getInstance();
        mActivityLockModel = NativeAuthManager.getInstance().getActivityLockServerModel();

        getDataFromIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Translucent status is requested only from KitKat on, where the flag exists.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = inflater.inflate(R.layout.fragment_finger, container, false);
        // The keyhole bitmap comes from the shared cache, so recreating the view does not decode
        // the asset again.
        Bitmap bitmap = loadBitmapFromAssets(inflater.getContext(), "pattern_lock_keyhole.png");
        ((ImageView)view.findViewById(R.id.iv_lock_keyhole)).setImageBitmap(bitmap);

        mDescribeText = view.findViewById(R.id.tv_describe);
        mOperateBtn = view.findViewById(R.id.tv_operate);
        mFingerprintBtn = view.findViewById(R.id.iv_fingerprint);

        mFingerprintBtn.setOnClickListener(this);
        mOperateBtn.setOnClickListener(this);

        mDescribeText.setText(R.string.unlock_by_fingerprint);

        // Must run after the views are looked up, because it writes to mOperateBtn.
        refreshUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the host references means no callback reaches an activity this fragment has
        // left.
        mFingerFragmentCallback = null;
        mLockVerifyCallback = null;
    }

    @Override
    public void onFingerprintAuthError(FingerprintDialog dialog) {
        SFLogN.info(TAG, "Fingerprint auth failed");
    }

    @Override
    public void onFingerprintAuthSuccess(FingerprintDialog dialog) {
        SFLogN.info(TAG, "Fingerprint auth success");
        // dismissAllowingStateLoss does not throw if the activity's state has already been saved.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }

        // Reports an unlock with value 1. In pattern-record mode it also reports a recorded
        // password, with value 1 and an empty string.
        mLockVerifyCallback.onUnLockVerifySuccess(1);
        if (mType == GestureFragment.TYPE_RECORD_PATTERN_LOCK) {
            mLockVerifyCallback.onRecordPatternPasswordSuccess(1, "");
        }

        // 指纹解锁成功，直接向页面返回处理结果
        Intent data = new Intent();
        // The caller receives RESULT_OK with "Key.Type.UnLock" set to 1.
        data.putExtra("Key.Type.UnLock", 1);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onFingerprintAuthCancel() {

    }

    @Override
    public void onNegativeButtonClick(FingerprintDialog.NegativeTAG tag, FingerprintDialog dialog) {
        // Only TAG_NEGATIVE_DISMISS does anything; other tags leave the dialog as it is.
        switch (tag) {
            case TAG_NEGATIVE_DISMISS:
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveButtonClick(FingerprintDialog.PositiveTAG tag, FingerprintDialog dialog) {
        switch (tag) {
            // The dialog is dismissed before the settings screen opens, so it is not left over
            // when the user returns.
            case TAG_POSITIVE_RECORD:
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                gotoRecordFinger();
                break;

            case TAG_POSITIVE_SWITCH_GESTURE:
                // Without a host callback, the dialog stays open and nothing switches. The true
                // argument marks the switch as automatic.
                if (mFingerFragmentCallback != null) {
                    if (dialog != null && dialog.isVisible()) {
                        dialog.dismiss();
                    }
                    mFingerFragmentCallback.onSwitchGestureFragment(true);
                }
                break;

            case TAG_POSITIVE_DISMISS:
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismiss();
                }
                break;

            // Logout leaves the dialog for the host to dismiss.
            case TAG_POSITIVE_LOGOUT:
                if (mFingerFragmentCallback != null) {
                    mFingerFragmentCallback.onVPNLogout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on each resume, so the check below sees the current lock state.
        mActivityLockModel.load();

        // For example, with mType equal to TYPE_AUTH_LOCK_ACTIVITY and the model already unlocked,
        // the activity finishes without a dialog. Any other type, or a locked model, shows the
        // fingerprint dialog.
        if (mType == GestureFragment.TYPE_AUTH_LOCK_ACTIVITY
                && !mActivityLockModel.isLocked()) {
            // 解锁时，已经自动解锁，此时直接退出Lock Activity
            getActivity().finish();
        } else {
            showFingerprintDialog();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above, the Context overload already registers the callbacks. Limiting this
        // path to older platforms keeps it to one registration per attach.
        if (SdkVersionUtils.isPreMarshmallow()) {
            onAttachCompat(activity);
        }
    }
}
