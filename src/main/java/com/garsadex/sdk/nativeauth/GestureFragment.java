/*
 * Hosts the lock-screen pattern page, which either checks a drawn pattern against the lock model
 * or records a new one. onCreate reads the mode and flags from the activity intent and then from a
 * tagged fragment's arguments, and onCreateView builds a LockPageView in auth or record mode.
 * onResume reloads the model, then either finishes the activity when nothing is locked or calls
 * refreshAuthUI. Drawn patterns arrive in onSubmit, which either finishes with a result or calls
 * refreshAuthUI to show remaining tries, a frozen state or an invalid-password state. Three tagged
 * alert dialogs live in the fragment manager; showDialog makes this fragment their target, and
 * their positive buttons come back through onPositiveButtonClick.
 */
package com.garsadex.sdk.nativeauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SdkVersionUtils;
import com.garsadex.sdk.utils.ui.AlertDialogFragment;
import com.garsadex.sdk.utils.ui.SheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GestureFragment extends Fragment implements LockPageView.OnMoreOperateListener, LockPageView.OnSubmitListener, AlertDialogFragment.Listener {
    public static final String FRAGMENT_TAG_GESTURE_SHEET_DIALOG = "FRAGMENT_TAG_GESTURE_SHEET_DIALOG";
    public static final String DIALOG_FORGOT_PATTERN = "dialog_forgot_pattern";
    public static final String DIALOG_PATTERN_FROZEN = "dialog_pattern_frozen";
    public static final String DIALOG_PATTERN_INVALID = "dialog_pattern_invalid";
    /**
     * removeAllDialogsExcept walks this array, so a new managed dialog tag must be added here or
     * it will never be dismissed when another dialog takes over.
     */
    public static final String[] ALL_DIALOGS = new String[]{DIALOG_PATTERN_FROZEN, DIALOG_PATTERN_INVALID, DIALOG_FORGOT_PATTERN};

    public static final String TAG = "Lock.LockActivity";

    /*锁屏验证*/
    public final static int TYPE_AUTH_LOCK_ACTIVITY = 0;
    /*手势录制*/
    public final static int TYPE_RECORD_PATTERN_LOCK = 1;
    /*通用验证*/
    public final static int TYPE_AUTH_GENERAL = 2;

    /**
     * Holds one of the three TYPE_ constants; anything other than TYPE_RECORD_PATTERN_LOCK takes
     * the verification path, and getInitTipsString throws for values outside the three.
     */
    public int mType = TYPE_AUTH_LOCK_ACTIVITY;

    public Context mContext = null;
    public LockPageView mLockView = null;

    /**
     * Fetched in onCreate and reloaded at the start of every onResume; refreshAuthUI reads lock
     * validity, freeze time and wrong-try counts from it.
     */
    public IActivityLockClientModel mModel;
    /**
     * Set by refreshAuthUI before it shows the frozen dialog, because createPatternFrozenDialog
     * builds its message from this value.
     */
    public long mFrozenDuration;
    /**
     * Non-null only when the host context implements LockVerifyCallback; cleared again in
     * onDetach.
     */
    public LockVerifyCallback mLockVerifyCallback = null;


    /*是否验证旧手势*/
    public boolean mIsVerifyOldPattern;

    /**
     * Replaced by a newly built sheet each time createSheetDialog runs.
     */
    public SheetDialog mSheetDialog = null;

    /*是否允许跳转到系统桌面*/
    public boolean mAllowNavigateToLauncher = false;
    /*是否允许返回*/
    public boolean mAllowGoBack = false;

    /*是否允许注销*/
    public boolean mAllowLogout = false;

    /*是否由设置界面（手势变更）进入*/
    public boolean mIsFromSettings = false;

    /**
     * Decides whether the action sheet gets a second, switch-user item; onCreateView copies
     * mAllowLogout here in verification modes and forces false when recording.
     */
    public boolean mIsShowSwitchBtn = false;

    /**
     * Rounds up to whole minutes by adding one minute minus one millisecond before the truncating
     * conversion: 61000 ms becomes 120999 and gives 2, 60000 gives 1, and 0 stays 0.
     */
    public static int convertToMinutes(long frozenDuration) {
        long min = TimeUnit.MINUTES.toMillis(1);
        frozenDuration += (min - 1);
        return (int) TimeUnit.MILLISECONDS.toMinutes(frozenDuration);
    }

    /**
     * The item order must match the switch below: forgot-password is always first, and switch-user
     * is second only when mIsShowSwitchBtn is set.
     */
    private void createSheetDialog() {
        List<String> listItems = new ArrayList<>();
        listItems.add(getString(R.string.pattern_lock_forgot_pwd));

        if (mIsShowSwitchBtn) {
            listItems.add(getString(R.string.pattern_lock_switch_usr));
        }

        SheetDialog.Builder builder = new SheetDialog.Builder();
        builder.setGravity(Gravity.BOTTOM).setOffset(0)
                .setAnimationStyle(R.style.DialogRiseUpStyle)
                .setCanceledOnTouchOutside(true).setCancelable(true)
                .setItems(listItems,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    final int position, long id) {
                                // Positions follow insertion order in listItems, so position 1 can
                                // only be clicked when the switch-user item was added.
                                switch (position) {
                                    case 0:
                                        onForgotPassword();
                                        break;
                                    case 1:
                                        onSwitchUser();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
        mSheetDialog = builder.build();
        mSheetDialog.show(getFragmentManager(), FRAGMENT_TAG_GESTURE_SHEET_DIALOG);
    }

    /**
     * Runs after getIntentData, so a value found here overrides the intent extra;
     * Bundle.getBoolean gives false when the key is absent, while a missing fragment or bundle
     * leaves the intent value in place.
     */
    private void getArgumentsData() {
        FragmentManager fm = getFragmentManager();
        Fragment fr = fm.findFragmentByTag("TAG.Fragment.Gesture");
        if (fr != null) {
            Bundle bundle = fr.getArguments();
            if (bundle != null) {
                mAllowGoBack = bundle.getBoolean("EasyApp.Lock.AllowGoBack");
            }
        }
    }

    private DialogFragment getDialog(String tag) {
        FragmentManager fm = getFragmentManager();
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    /**
     * Verification types choose between the old-pattern and the normal prompt using
     * mIsVerifyOldPattern; recording uses the draw prompt.
     */
    private String getInitTipsString() {
        switch (mType) {
            case TYPE_AUTH_LOCK_ACTIVITY:
            case TYPE_AUTH_GENERAL:
                if (mIsVerifyOldPattern) {
                    return getString(R.string.pattern_lock_verify_old_pattern);
                } else {
                    return getString(R.string.pattern_lock_verify_pattern);
                }
            case TYPE_RECORD_PATTERN_LOCK:
                return getString(R.string.pattern_lock_record_draw);
            default:
                throw new IllegalArgumentException("Unknown Lock Type " + mType);
        }
    }

    /**
     * Without an activity the fields keep their declared defaults; note that logout defaults to
     * allowed when the extra is absent, while every other flag defaults to false.
     */
    private void getIntentData() {
        if (getActivity() == null) {
            return;
        }

        Intent intent = getActivity().getIntent();
        mType = intent.getIntExtra("EasyApp.Lock.AuthType", TYPE_AUTH_LOCK_ACTIVITY);
        mAllowNavigateToLauncher = intent.getBooleanExtra("allow_goto_launcher", false);
        mAllowGoBack = intent.getBooleanExtra("EasyApp.Lock.AllowGoBack", false);
        mAllowLogout = intent.getBooleanExtra("EasyApp.Lock.AllowLogout", true);
        mIsVerifyOldPattern = intent.getBooleanExtra("EasyApp.Lock.IsVerifyOldPattern", false);
        mIsFromSettings = intent.getBooleanExtra("Lock.IsFromSettings", false);
    }

    /**
     * From API 23 the framework calls this overload and registration happens here; the Activity
     * overload at the end registers only below API 23, so the callback is set once on either side.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachCompat(context);
    }

    private void onAttachCompat(Context context) {
        // Hosts that do not implement the interface leave the callback null.
        if (context instanceof LockVerifyCallback) {
            SFLogN.info(TAG, "Lock verify callback registered");
            mLockVerifyCallback = (LockVerifyCallback) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the page on rotation or other configuration changes, so a half-drawn pattern is
        // dropped.
        mLockView.reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model must be in place before onResume, which calls load on it.
        mModel = NativeAuthManager.getInstance().getActivityLockServerModel();
        // The intent is read before the arguments so that getArgumentsData can overwrite
        // mAllowGoBack.
        getIntentData();
        getArgumentsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = inflater.getContext();

        // Verification builds an auth page that honours the old-pattern flag; recording always
        // passes false for it and never shows switch-user.
        if (TYPE_RECORD_PATTERN_LOCK != mType) {
            mIsShowSwitchBtn = mAllowLogout;
            mLockView = new LockPageView(mContext, LockPageView.TYPE_AUTH, mIsVerifyOldPattern, mIsFromSettings);
        } else {
            mIsShowSwitchBtn = false;
            mLockView = new LockPageView(mContext, LockPageView.TYPE_RECORD, false, mIsFromSettings);
        }

        // Verification pages get a translucent status bar from KitKat on; the recording page
        // either pads the decor view by the visible frame's top inset, if it is already immersive
        // sticky, or switches it to immersive sticky.
        if (TYPE_RECORD_PATTERN_LOCK != mType) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 设置透明状态栏
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Rect rect = new Rect();
                View view = getActivity().getWindow().getDecorView();
                view.getWindowVisibleDisplayFrame(rect);
                // Compares the whole visibility value with exactly IMMERSIVE_STICKY, so any extra
                // flag sends control to the else branch.
                if (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == view.getSystemUiVisibility()) {
                    view.setPadding(0, rect.top, 0, 0);
                } else {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }

        // Wiring both listeners to this fragment is what routes drawn patterns to onSubmit and the
        // more button to onMoreOperate.
        mLockView.setFitsSystemWindows(true);
        mLockView.setOnSubmitListener(this);
        mLockView.setOnMoreOperateListener(this);
        return mLockView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the callback so a detached host is no longer reachable through this fragment.
        mLockVerifyCallback = null;
    }

    @Override
    public void onMoreOperate() {
        createSheetDialog();
    }

    /**
     * 忘记密码
     */
    final void onForgotPassword() {
        // Dismisses the frozen and invalid dialogs first; showDialog reuses an already showing
        // forgot dialog instead of stacking a second one.
        removeAllDialogsExcept(DIALOG_FORGOT_PATTERN);
        showDialog(DIALOG_FORGOT_PATTERN);
    }

    @Override
    public void onNegativeButtonClick(AlertDialogFragment fragment) {
        DIALOG_PATTERN_FROZEN.equals(fragment.getTag());
    }

    /**
     * Shared by the frozen and forgot dialogs: clears and persists the stored pattern, marks
     * gestures as unconfigured so they must be recorded again after the next login, then logs out
     * the VPN.
     */
    private void onPatternInvalid() {
        mModel.clearLockPassword().save();
        // 重新登录后，安全策略手势密码需要重新录制
        TicketAuthManager.getInstance().setGesturesConfigured(false);
        updateLogoutView();
        NativeAuthManager.getInstance().performLogoutVpn();
    }

    @Override
    public void onPositiveButtonClick(AlertDialogFragment fragment) {
        // The frozen and forgot tags both lead to clearing the pattern plus logout; the invalid
        // tag only switches user, which logs out without clearing.
        String tag = fragment.getTag();
        if (DIALOG_PATTERN_FROZEN.equals(tag)) {
            onPatternInvalid();
        } else if (DIALOG_PATTERN_INVALID.equals(tag)) {
            onSwitchUser();
        } else if (DIALOG_FORGOT_PATTERN.equals(tag)) {
            onPatternInvalid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up lock and freeze state that changed while the page was
        // hidden.
        mModel.load();

        // Only lock-activity mode finishes at once when the model is unlocked; general
        // verification still asks for the pattern.
        if (mType == TYPE_AUTH_LOCK_ACTIVITY) {
            if (!mModel.isLocked()) {
                unlock();
                return;
            }
        }

        // Passing false here updates an existing frozen dialog's message in place instead of
        // recreating it.
        if (mType != TYPE_RECORD_PATTERN_LOCK) {
            refreshAuthUI(false);
        }
    }

    /**
     * Logs out with both flags false and, unlike onPatternInvalid, leaves the stored pattern
     * untouched.
     */
    final void onSwitchUser() {
        updateLogoutView();
        // 注销vpn
        NativeAuthManager.getInstance().performLogoutVpn(false, false);
    }

    @Override
    public void onSubmit(String password) {
        // On a match, the callback is notified, RESULT_OK is set and the activity finishes; a
        // mismatch refreshes with dialogs reset, so a frozen state reached after this attempt
        // shows its dialog again.
        if (TYPE_RECORD_PATTERN_LOCK != mType) {  // 手势验证
            if (mModel.tryUnlock(password)) {
                SFLogN.info(TAG, "try unLock, type:" + mType);

                mLockVerifyCallback.onUnLockVerifySuccess(TYPE_AUTH_GENERAL);

                Intent intent = new Intent();
                intent.putExtra("Key.Type.UnLock", 2);
                getActivity().setResult(Activity.RESULT_OK, intent);
                unlock();
            } else {
                refreshAuthUI(true);
            }
        } else {  // 手势录制
            // Recording accepts any drawn pattern: it goes back in the result under the password
            // extra and to the callback before the activity finishes.
            Intent intent = new Intent();
            intent.putExtra("EasyApp.Lock.AuthPassword", password);
            intent.putExtra("Key.Type.UnLock", 2);
            getActivity().setResult(Activity.RESULT_OK, intent);
            mLockVerifyCallback.onRecordPatternPasswordSuccess(TYPE_AUTH_GENERAL, password);
            getActivity().finish();
        }
    }

    /*
     *  密码验证错误后，刷新验证对话框界面
     * */
    private void refreshAuthUI(boolean resetDialogs) {
        // States are checked in a fixed order: no valid password disables input and shows the
        // invalid dialog, a positive freeze disables input and shows minutes left, and otherwise
        // input is enabled with tips based on the wrong-try count.
        String tips;
        if (!mModel.isLockPasswordValid()) {
            tips = getString(R.string.pattern_lock_invalid_title);

            mLockView.setDisplayMode(LockPageView.DISPLAY_WRONG, tips);
            mLockView.setLockInputEnabled(false);

            removeAllDialogsExcept(DIALOG_PATTERN_INVALID);
            showDialog(DIALOG_PATTERN_INVALID);
            return;
        }

        // Stored in the field before any dialog is shown, because the frozen dialog builder reads
        // it from there.
        mFrozenDuration = mModel.getLockFrozenDuration();

        if (mFrozenDuration > 0) {
            int min = convertToMinutes(mFrozenDuration);
            tips = getString(R.string.pattern_lock_frozen_tips, min);

            mLockView.reset();
            mLockView.setDisplayMode(LockPageView.DISPLAY_WRONG, tips);
            mLockView.setLockInputEnabled(false);

            AlertDialogFragment dialog = (AlertDialogFragment) getDialog(DIALOG_PATTERN_FROZEN);
            // After a failed submit, the other dialogs are dismissed and the frozen dialog is
            // shown; on resume, only an existing frozen dialog gets its minutes updated and none
            // is created.
            if (resetDialogs) {
                removeAllDialogsExcept(DIALOG_PATTERN_FROZEN);
                showDialog(DIALOG_PATTERN_FROZEN);
            } else if (dialog != null) {
                min = convertToMinutes(mFrozenDuration);
                dialog.setMessage(getString(R.string.pattern_lock_frozen_msg_text, min));
            }
            return;
        }

        // Not frozen: the frozen and invalid dialogs go away, but a forgot dialog the user opened
        // stays up.
        removeAllDialogsExcept(DIALOG_FORGOT_PATTERN);

        mLockView.setLockInputEnabled(true);

        int wrongTimes = mModel.getCurrentWrongTimes();
        int maxWrongTimes = mModel.getMaxWrongTimes();

        // Zero wrong tries restores the initial prompt; otherwise the remaining count is max minus
        // wrong, e.g. max 5 with 2 wrong shows 3.
        if (wrongTimes == 0) {
            mLockView.reset();
            tips = getInitTipsString();
            mLockView.setDisplayMode(LockPageView.DISPLAY_CORRECT, tips);
        } else {
            tips = getString(R.string.pattern_lock_auth_failed, (maxWrongTimes - wrongTimes));
            mLockView.setDisplayMode(LockPageView.DISPLAY_WRONG, tips);
        }
    }

    /**
     * A tag that is not in ALL_DIALOGS as the exception dismisses every managed dialog.
     */
    private void removeAllDialogsExcept(String except) {
        for (String tag : ALL_DIALOGS) {
            if (!tag.equals(except)) {
                removeDialog(tag);
            }
        }
    }

    private void removeDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns an existing dialog with the same tag without showing it again, and returns null
     * without showing anything for an unknown tag.
     */
    private DialogFragment showDialog(String tag) {
        FragmentManager fm = getFragmentManager();

        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }

        if (DIALOG_PATTERN_FROZEN.equals(tag)) {
            fragment = createPatternFrozenDialog();
        } else if (DIALOG_PATTERN_INVALID.equals(tag)) {
            fragment = createPatternInvalidDialog();
        } else if (DIALOG_FORGOT_PATTERN.equals(tag)) {
            fragment = createForgotPatternDialog();
        }

        if (fragment != null) {
            // Making this fragment the target lets the dialog reach this fragment's
            // AlertDialogFragment.Listener methods.
            fragment.setTargetFragment(this, 0);
            fragment.show(fm, tag);
        }

        return fragment;
    }

    @Override
    public void onCancel(AlertDialogFragment fragment) {
    }

    @Override
    public void onDismiss(AlertDialogFragment fragment) {
    }

    /**
     * Not cancelable, so the user must pick cancel or relogin; relogin reaches onPatternInvalid
     * through the forgot tag.
     */
    private AlertDialogFragment createForgotPatternDialog() {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        builder.setTitleId(R.string.pattern_lock_forgot_pwd)
                .setMessageId(R.string.pattern_lock_forgot_pwd_content)
                .setNegativeId(R.string.cancel)
                .setPositiveId(R.string.relogin_text)
                .setCancelable(false);
        return builder.build();
    }

    /**
     * The minutes are fixed into the message when the dialog is built; later changes reach it only
     * through setMessage in refreshAuthUI.
     */
    private AlertDialogFragment createPatternFrozenDialog() {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        String frozen_msg = getString(R.string.pattern_lock_frozen_msg_text,
                convertToMinutes(mFrozenDuration));
        builder.setTitleId(R.string.error)
                .setMessageText(frozen_msg)
                .setNegativeId(android.R.string.cancel)
                .setPositiveId(R.string.pattern_lock_forgot_pwd)
                .setCancelable(false);
        return builder.build();
    }

    /**
     * Has only a relogin button and cannot be cancelled, so the only way out is onSwitchUser.
     */
    private AlertDialogFragment createPatternInvalidDialog() {
        AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder();
        builder.setTitleId(R.string.pattern_lock_invalid_title)
                .setMessageId(R.string.pattern_lock_invalid_message)
                .setPositiveId(R.string.relogin_text)
                .setCancelable(false);
        return builder.build();
    }

    /**
     * Both a successful verification and a resume in an unlocked state end by finishing the host
     * activity.
     */
    private void unlock() {
        getActivity().finish();
    }

    private void updateLogoutView() {
        mLockView.updateLogoutView();
    }

    /**
     * The framework calls this overload on all levels, but it registers the callback only below
     * API 23, where the Context overload does not exist.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (SdkVersionUtils.isBelowApi23()) {
            onAttachCompat(activity);
        }
    }
}
