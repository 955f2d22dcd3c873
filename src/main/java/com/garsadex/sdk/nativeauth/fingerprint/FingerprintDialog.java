/*
 * Shows a fingerprint prompt as a dialog fragment and reports the result to a Callback. That
 * Callback is the target fragment or, failing that, the host activity. Builder settings travel as
 * a parcelable in the fragment arguments and are applied in onCreate, while the auth type and the
 * settings flag come from the activity intent. Each onStart registers an unlock receiver and
 * rebuilds the tips and buttons from the sensor state; onResume starts listening unless the
 * keyguard is locked, and onPause stops it. FingerprintAuthCallBack rewrites tips and buttons and
 * stores a PositiveTAG or NegativeTAG on each button, which onClick passes to the Callback.
 */
package com.garsadex.sdk.nativeauth.fingerprint;

import android.app.Dialog;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.nativeauth.GestureFragment;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.ui.BaseDialogFragment;
import com.garsadex.sdk.utils.ui.ButtonStyle;
import com.garsadex.sdk.utils.ui.FingerprintDialogParams;

public class FingerprintDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "FingerprintDialog";

    /**
     * Implemented by the target fragment or the host activity; getDialogCallback uses whichever
     * matches first.
     */
    public interface Callback {
        /**
         * 取消指纹认证
         */
        void onFingerprintAuthCancel();

        /**
         * 指纹识别操作成功的回调
         *
         * @param dialog
         */
        void onFingerprintAuthSuccess(FingerprintDialog dialog);

        /**
         * 指纹识别操作失败的回调
         *
         * @param dialog
         */
        void onFingerprintAuthError(FingerprintDialog dialog);

        /**
         * Negative Button 点击事件
         *
         * @param tag
         * @param dialog
         */
        void onNegativeButtonClick(NegativeTAG tag, FingerprintDialog dialog);

        /**
         * positive button 点击事件
         *
         * @param tag
         * @param dialog
         */
        void onPositiveButtonClick(PositiveTAG tag, FingerprintDialog dialog);
    }

    public static final int ERROR_CODE_CANCEL = 5;
    /**
     * Compared with errMsgId in onAuthenticationError; only this code makes an error rewrite the
     * tips and buttons.
     */
    public static final int ERROR_CODE_FREEZE = 7;

    /**
     * 按钮背景的圆角半径
     */
    public static final int RADIUS_DEFAULT = 35;

    public static final String KEY_DIALOG_PARAMS = "Key.Dialog.Params";
    /**
     * Milliseconds the success tip stays on screen before onFingerprintAuthSuccess is delivered.
     */
    public static final long SUCCESS_DELAY_MILLIS = 600L;

    /**
     * Replaced by the intent extra in onCreate. Compared with TYPE_RECORD_PATTERN_LOCK to choose
     * which tip and button set an error or failure shows.
     */
    public int mType = GestureFragment.TYPE_AUTH_LOCK_ACTIVITY;
    /**
     * Read from the intent. In the non-record branches, true makes failure screens offer only a
     * dismiss button instead of dismiss plus log off.
     */
    public boolean mIsFromSettings = false;

    public Button mNegativeButton;
    public Button mPositiveButton;
    public View mDividerView;
    public TextView mMainTipsText;
    public TextView mSubTipsText;
    public TicketAuthManager mTicketAuthManager;
    public FingerprintDialogParams mParams;
    public FingerprintHelper mFingerprintHelper;

    /**
     * Created in onCreate. The flag below stops a second registration and an unregister when
     * nothing is registered, since onStart and onStop can run many times.
     */
    public UserPresentReceiver mUserPresentReceiver = null;
    public boolean isUserReceiverRegistered = false;

    final Callback getFingerprintDialogCallback() {
        return getDialogCallback(Callback.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDialogCallback(Class<T> tClass) {
        // A target fragment is preferred over the activity, so it gets the callbacks even when the
        // activity also implements the interface. Returns null when neither matches.
        Fragment targetFragment = getTargetFragment();
        if ((targetFragment != null) && tClass.isAssignableFrom(targetFragment.getClass())) {
            return (T) targetFragment;
        }

        if ((getActivity() != null) && (tClass.isAssignableFrom(getActivity().getClass()))) {
            return (T) getActivity();
        }
        return null;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Callback dialogCallback = getFingerprintDialogCallback();
        dialogCallback.onFingerprintAuthCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        /**对话框dismiss 都认为是取消指纹对话框*/
        Callback dialogCallback = getFingerprintDialogCallback();
        dialogCallback.onFingerprintAuthCancel();
    }

    private void getDataFromIntent() {
        if (getActivity() != null) {
            // Missing extras fall back to TYPE_AUTH_LOCK_ACTIVITY and false.
            mType = getActivity().getIntent().getIntExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_LOCK_ACTIVITY);
            mIsFromSettings = getActivity().getIntent().getBooleanExtra("Lock.IsFromSettings", false);
            SFLogN.info(TAG, "Type started is:" + mType);
        }
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fingerprintauth_content_layout, container, false);
        mNegativeButton = view.findViewById(R.id.btn_fingerprint_negative);
        mPositiveButton = view.findViewById(R.id.btn_fingerprint_positive);
        mDividerView = view.findViewById(R.id.line_between_btn1_btn2);
        mMainTipsText = view.findViewById(R.id.fingerprint_tips1);
        mSubTipsText = view.findViewById(R.id.fingerprint_tips2);
        // Both buttons route to onClick. Their text and tags are set later by initView and the
        // recognition callbacks.
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Callback dialogCallback = getFingerprintDialogCallback();
        if (v == mNegativeButton) {
            // The tag last set by initView or a recognition callback decides the action. A button
            // shown without a tag passes null to the callback.
            NegativeTAG negativeAction = (NegativeTAG) mNegativeButton.getTag();
            dialogCallback.onNegativeButtonClick(negativeAction, this);
        } else if (v == mPositiveButton) {
            PositiveTAG positiveTAG = (PositiveTAG) mPositiveButton.getTag();
            dialogCallback.onPositiveButtonClick(positiveTAG, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its receiver and registration flag, across configuration
        // changes.
        setRetainInstance(true);

        mTicketAuthManager = TicketAuthManager.getInstance();
        mFingerprintHelper = FingerprintHelper.getInstance();

        // The Material dialog theme is used only on API 21 and up; older devices keep the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }

        // Reads the host activity's intent. When no activity is attached it does nothing, and the
        // field defaults remain.
        getDataFromIntent();
        mUserPresentReceiver = new UserPresentReceiver();

        // Arguments exist when the dialog came from Builder.create. Without them, or without a
        // parcelable under KEY_DIALOG_PARAMS, the base class keeps its own window settings.
        Bundle bundle = getArguments();
        if (null != bundle) {
            mParams = bundle.getParcelable(KEY_DIALOG_PARAMS);
            if (null != mParams) {
                setGravity(mParams.gravity);
                setCanceledOnTouchOutside(mParams.canceledOnTouchOutside);
                setCanceledBack(mParams.cancelable);
                setWidth(mParams.width);
                setAnimations(mParams.animations);
                setDimEnabled(mParams.dimEnabled);
                setBackgroundColor(mParams.backgroundColor);
                setRadius(mParams.radius);
                setAlpha(mParams.alpha);
            }
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        SFLogN.info(TAG, "Stop fingerprint auth");
        // Stops the sensor whenever the dialog leaves the foreground; onResume or the unlock
        // receiver starts it again.
        mFingerprintHelper.stopListening();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SFLogN.info(TAG, "Fingerprint dialog onResume");
        // While the screen is locked, listening is left to UserPresentReceiver, which starts it
        // after the user unlocks.
        if (isNeedFingerprintMonitor()) {
            startFingerprintAuth();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initView runs on every start. Returning to the dialog therefore resets tips and buttons
        // from the current sensor state and drops earlier error text.
        registerUserPresentReceiver();
        initView();
    }

    @Override
    public void onStop() {
        super.onStop();
        SFLogN.info(TAG, "Fingerprint dialog onStop");
        // Pairs with the registration done in onStart.
        unRegisterUserPresentReceiver();
    }

    /**
     * Gathers window and button settings into one FingerprintDialogParams, which create hands to a
     * new dialog through its arguments.
     */
    public static class Builder {
        public FingerprintDialogParams mParams = new FingerprintDialogParams();

        public Builder setBackgroundColor(int val) {
            mParams.backgroundColor = val;
            return this;
        }

        public Builder setRadius(int val) {
            mParams.radius = val;
            return this;
        }

        public Builder setWidth(float val) {
            mParams.width = val;
            return this;
        }

        public Builder setDimEnabled(boolean enable) {
            mParams.dimEnabled = enable;
            return this;
        }

        public Builder setGravity(int val) {
            mParams.gravity = val;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mParams.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancel) {
            mParams.cancelable = cancel;
            return this;
        }

        public Builder setAnimStyle(int val) {
            mParams.animations = val;
            return this;
        }

        public Builder setPositiveButtonText(int val) {
            mParams.positiveTextId = val;
            return this;
        }

        public Builder setNegativeButtonText(int val) {
            mParams.negativeTextId = val;
            return this;
        }


        /**
         * Packs the params into a new arguments Bundle; onCreate unpacks them under the same key.
         */
        public FingerprintDialog create() {
            FingerprintDialog dialog = new FingerprintDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(FingerprintDialog.KEY_DIALOG_PARAMS, mParams);
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    /**
     * Stored as button tags and returned through Callback, so the host decides what each press
     * does.
     */
    public enum NegativeTAG {
        TAG_NEGATIVE_DISMISS,
    }

    public enum PositiveTAG {
        TAG_POSITIVE_DISMISS,
        TAG_POSITIVE_LOGOUT,
        TAG_POSITIVE_RECORD,
        TAG_POSITIVE_SWITCH_GESTURE,
    }

    /**
     * Listens for ACTION_USER_PRESENT on the application context. It is registered in onStart and
     * removed in onStop.
     */
    public class UserPresentReceiver extends BroadcastReceiver {

        private UserPresentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                SFLogN.info(TAG, "Now is user present");
                // Starts listening only when the dialog is showing and the keyguard check now
                // passes. This covers the case where onResume skipped it while the screen was
                // locked.
                if ((FingerprintDialog.this.getDialog() != null && FingerprintDialog.this.getDialog().isShowing()
                        && isNeedFingerprintMonitor()))

                    startFingerprintAuth();
            }
        }
    }

    /**
     * startFingerprintAuth hands a new instance to FingerprintHelper on every call. All handlers
     * write to the dialog views, so they rely on createView having run.
     */
    public class FingerprintAuthCallBack extends FingerprintManagerCompat.AuthenticationCallback {

        private FingerprintAuthCallBack() {
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);

            // Only the freeze code rewrites the layout. Any other error leaves the current tips,
            // yet every error still reaches onFingerprintAuthError below.
            if (ERROR_CODE_FREEZE == errMsgId) {
                // In the record-pattern type, ticket configs BOTH, INVALID and FIGURE show a
                // failed tip, the system error text and one dismiss button. FREE and any other
                // config leave the screen unchanged.
                if (GestureFragment.TYPE_RECORD_PATTERN_LOCK == mType) {
                    TicketAuthManager.TicketConfig ticketLockConfig = mTicketAuthManager.getTicketLockConfig();
                    switch (ticketLockConfig) {
                        case TICKET_AUTH_BOTH:
                        case TICKET_AUTH_INVALID:
                        case TICKET_AUTH_FIGURE:
                            mMainTipsText.setText(R.string.auth_failed);
                            mSubTipsText.setText(errString);
                            setSingleButton();
                            mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
                            mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
                            break;

                        case TICKET_AUTH_FREE:
                        default:
                            break;
                    }
                } else {

                    TicketAuthManager.TicketConfig ticketLockConfig = mTicketAuthManager.getTicketLockConfig();
                    // Outside the record-pattern type, all four listed configs show the failure.
                    // From settings only a dismiss button appears; otherwise there is dismiss plus
                    // log off tagged TAG_POSITIVE_LOGOUT.
                    switch (ticketLockConfig) {
                        case TICKET_AUTH_BOTH:
                        case TICKET_AUTH_INVALID:
                        case TICKET_AUTH_FIGURE:
                        case TICKET_AUTH_FREE:
                            mMainTipsText.setText(R.string.auth_failed);
                            mSubTipsText.setText(errString);
                            if (mIsFromSettings) {
                                setSingleButton();
                                mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
                                mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
                            } else {
                                setMultipleButton();
                                mNegativeButton.setText(R.string.cancel_fingerprint_authenticate);
                                mPositiveButton.setText(R.string.log_off);
                                mNegativeButton.setTag(NegativeTAG.TAG_NEGATIVE_DISMISS);
                                mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_LOGOUT);
                            }
                            break;

                        default:
                            break;
                    }
                }

            }

            Callback dialogCallback = getFingerprintDialogCallback();
            dialogCallback.onFingerprintAuthError(FingerprintDialog.this);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            // Shake animation played on the retry tip in the branches below.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.once_again_shake);

            if (GestureFragment.TYPE_RECORD_PATTERN_LOCK == mType) {
                TicketAuthManager.TicketConfig ticketLockConfig = mTicketAuthManager.getTicketLockConfig();
                // BOTH and INVALID set the fingerprint-or-gesture hint, then fall through into
                // FIGURE's steps. All three end with the shaking retry tip and one dismiss button,
                // and FIGURE alone keeps the previous sub tip. FREE and others change nothing.
                switch (ticketLockConfig) {
                    case TICKET_AUTH_BOTH:
                    case TICKET_AUTH_INVALID:
                        mSubTipsText.setText(R.string.verify_fingerprint_or_record_gestures);
                    case TICKET_AUTH_FIGURE:
                        mMainTipsText.setText(R.string.once_again);
                        mMainTipsText.startAnimation(animation);
                        setSingleButton();
                        mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
                        mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
                        break;

                    case TICKET_AUTH_FREE:
                    default:
                        break;
                }
            } else {

                TicketAuthManager.TicketConfig ticketLockConfig = mTicketAuthManager.getTicketLockConfig();
                switch (ticketLockConfig) {
                    case TICKET_AUTH_BOTH:
                    case TICKET_AUTH_INVALID:
                    case TICKET_AUTH_FIGURE:
                    case TICKET_AUTH_FREE:
                        mMainTipsText.setText(R.string.once_again);
                        mMainTipsText.startAnimation(animation);
                        if (mIsFromSettings) {
                            mSubTipsText.setText(R.string.verify_your_fingerprint);
                            setSingleButton();
                            mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
                            mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
                        } else {
                            // The gesture option is mentioned only when TicketAuthManager reports
                            // a configured gesture.
                            mSubTipsText.setText(mTicketAuthManager.isGestureConfigured() ? R.string.verify_your_fingerprint_or_gestures : R.string.verify_your_fingerprint);
                            setMultipleButton();
                            mNegativeButton.setText(R.string.cancel_fingerprint_authenticate);
                            mPositiveButton.setText(R.string.log_off);
                            mNegativeButton.setTag(NegativeTAG.TAG_NEGATIVE_DISMISS);
                            mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_LOGOUT);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);

            SFLogN.debug(TAG, "onAuthenticationHelp: " + helpMsgId + ":" + helpString);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.once_again_shake);

            // The system help text replaces the main tip and shakes; the sub tip and buttons stay
            // as they were.
            mMainTipsText.setText(helpString);
            mMainTipsText.startAnimation(animation);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            mMainTipsText.setText(R.string.fingerprint_auth_success);
            // Posting on the tip view delays the success callback by SUCCESS_DELAY_MILLIS. With
            // 600, the success text is visible for about 0.6 s before the host is told.
            mMainTipsText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Callback dialogCallback = getFingerprintDialogCallback();
                    dialogCallback.onFingerprintAuthSuccess(FingerprintDialog.this);
                }
            }, SUCCESS_DELAY_MILLIS);


        }

    }

    /**
     * 初始化View
     */
    private void initView() {
        // Checks run in order: no hardware, then no enrolled fingerprint, then ready. For example,
        // a device with a sensor but no enrolled finger shows dismiss plus a go-to-settings button
        // tagged TAG_POSITIVE_RECORD.
        if (!mFingerprintHelper.isHardwareDetected()) {
            //判断是否有识别硬件
            setSingleButton();
            mMainTipsText.setText(R.string.not_support_fingerprint);
            mSubTipsText.setText(R.string.no_fingerprint_hardware);

            TicketAuthManager.TicketConfig ticketLockConfig = mTicketAuthManager.getTicketLockConfig();
            // With the FIGURE ticket config, the single button is tagged
            // TAG_POSITIVE_SWITCH_GESTURE so the host can switch to gestures. Any other config
            // only offers dismiss.
            if (TicketAuthManager.TicketConfig.TICKET_AUTH_FIGURE == ticketLockConfig) {
                mPositiveButton.setText(R.string.confirm);
                mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_SWITCH_GESTURE);
            } else {
                mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
                mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
            }
        } else if (!mFingerprintHelper.hasEnrolledFingerprints()) {
            //判断是否录入过指纹
            setMultipleButton();
            mMainTipsText.setText(R.string.no_fingerprint_has_enrolled);
            mSubTipsText.setText(R.string.no_fingerprint_has_detected);
            mNegativeButton.setText(R.string.cancel_fingerprint_authenticate);
            mPositiveButton.setText(R.string.go_setting);
            mNegativeButton.setTag(NegativeTAG.TAG_NEGATIVE_DISMISS);
            mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_RECORD);
        } else if (mFingerprintHelper.isFingerprintAvailable()) {
            //在验证指纹状态
            setSingleButton();
            mMainTipsText.setText(R.string.awork_touch_id);
            mSubTipsText.setText(R.string.verify_your_fingerprint);
            mPositiveButton.setText(R.string.cancel_fingerprint_authenticate);
            mPositiveButton.setTag(PositiveTAG.TAG_POSITIVE_DISMISS);
        } else {
            // Hardware and enrollment are present but isFingerprintAvailable is false. The state
            // is only logged, and the layout keeps whatever text it had.
            SFLogN.error(TAG, "Fingerprint Environment ERROR!");
        }
    }

    private void startFingerprintAuth() {
        SFLogN.info(TAG, "Start fingerprint auth");
        // Each start passes the helper's crypto object and a new callback instance to
        // FingerprintHelper.
        CryptoObjectHelper cryptoObjectHelper = CryptoObjectHelper.getInstance();
        FingerprintManagerCompat.CryptoObject cryptoObject = cryptoObjectHelper.getCryptoObject();
        mFingerprintHelper.startListening(cryptoObject, new FingerprintAuthCallBack());
    }

    private void setMultipleButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
        // Both buttons get the same background color. The positive and negative backgrounds put
        // RADIUS_DEFAULT in different ButtonStyle argument slots, while setSingleButton puts it in
        // both slots of the positive one.
        ButtonStyle background = new ButtonStyle(0x00FEFEFE, 0, 0, RADIUS_DEFAULT, 0);
        mPositiveButton.setBackground(background);

        mNegativeButton.setVisibility(View.VISIBLE);
        background = new ButtonStyle(0x00FEFEFE, 0, 0, 0, RADIUS_DEFAULT);
        mNegativeButton.setBackground(background);

        mDividerView.setVisibility(View.VISIBLE);
    }

    private void setSingleButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
        ButtonStyle background = new ButtonStyle(0x00FEFEFE, 0, 0, RADIUS_DEFAULT, RADIUS_DEFAULT);
        mPositiveButton.setBackground(background);

        // GONE takes the negative button and the divider out of the layout, not only out of sight.
        mNegativeButton.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
    }

    private boolean isNeedFingerprintMonitor() {
        boolean isNeedStartDetection = true;
        // Needs an attached activity to reach the system service.
        KeyguardManager keyguardManager = (KeyguardManager) getActivity().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

        if (null != keyguardManager) {
            boolean isInKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
            boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();

            SFLogN.info(TAG, "RestrictedInputMode:" + isInKeyguardRestrictedInputMode + ", Locked:" + isKeyguardLocked);
            // Detection is skipped only when both flags are true. For example, restricted=true
            // with locked=false gives true, and a null KeyguardManager also leaves it true.
            isNeedStartDetection = !(isInKeyguardRestrictedInputMode && isKeyguardLocked);
        }
        return isNeedStartDetection;
    }

    private void registerUserPresentReceiver() {
        // A second onStart without an onStop in between registers nothing.
        if (isUserReceiverRegistered) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        getActivity().getApplicationContext().registerReceiver(mUserPresentReceiver, intentFilter);
        isUserReceiverRegistered = true;
    }

    private void unRegisterUserPresentReceiver() {
        if (!isUserReceiverRegistered) {
            return;
        }
        // Uses the same application context the receiver was registered on.
        getActivity().getApplicationContext().unregisterReceiver(mUserPresentReceiver);
        isUserReceiverRegistered = false;
    }

}
