/*
 * Decides when the app must show the local lock screen, and opens it. It watches every activity's
 * lifecycle through a nested handler: pausing records when the app was last hidden, and resuming
 * reloads the shared ActivityLockModel and either brings an existing LockActivity forward or locks
 * and starts a new one. Several methods build intents for LockActivity to verify, record or change
 * a gesture, and all of them go through one launcher. That launcher uses a negative request code
 * to mean no result is expected. The attached LockActivity is tracked so that the manager can tell
 * when verification is in progress, cancel it, notify registered listeners or ask the event
 * handler to log out.
 */
package com.garsadex.sdk.nativeauth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.lifecyclemonitor.SFBaseActivityLifeCycleCallbacks;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintHelper;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.BitmapCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 *     本地进行的登录认证请求，能够对应用的窗口行为，进行检测。并对应用展示的窗口是否进行本地登录认证进行控制
 * </p>
 * <p>
 *     本类持有 {@link android.app.Activity} 类型的引用，请注意内存泄露
 * </p>
 */
public class NativeAuthManager implements INativeAuth
{
    public static final String TAG = "SFSDK-NativeAuth-MGR";
    // 本地认证显示间隔
    public static final long PATTERN_LOCK_SHOW_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    // 本地认证冻结间隔
    public static final long PATTERN_LOCK_FREEZE_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    // 最大失败次数
    public static final int  PATTERN_LOCK_MAX_WRONG_TIMES = 5;

    /**
     * <p>
     *     单利创建，实例创建较晚
     * </p>
     */
    public static class SingletonHolder {
        /**
         * Built when the holder class is first initialized, normally on the first getInstance
         * call; the JVM's class initialization makes this creation thread-safe without explicit
         * locking.
         */
        public static final NativeAuthManager INSTANCE = new NativeAuthManager();
    }
    public static NativeAuthManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 页面暂停时是否更新最近一次的隐藏时间
    public boolean mIsNeedUpdateHiddenTime = true;

    // 是否启用自动认证策略
    public boolean mEnableAutoAuthPolicy = true;
    /**
     * Holds fully qualified class names that are never locked. It is a list, so the same name can
     * be added twice.
     */
    public List<String> mWhiteActivitiesList = new ArrayList<>();

    // 全局的Logout
    public NativeAuthEventHandle mNativeAuthEventHandler;
    // 全局Handler
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    // 当前的LockUi 的Activity
    public LockActivity mCurrentAttachLockView;

    /**
     * Optional hook, consulted by disAllowedLockNow just before an automatic lock; null means
     * locking is never vetoed.
     */
    public AutoNativeAuthCbk mAutoNativeAuthCbk;
    // 图片缓存
    public final BitmapCache mBitmapCache = new BitmapCache(0.33333333f);
    // Model的Store
    public ActivityLockModel mActivityLockModel = new ActivityLockModel();
    // 生命周期管理
    public NativeAuthActivityLifecycleEventHandler mActivityLifecycleEventHandler = new NativeAuthActivityLifecycleEventHandler(this);
    // 状态改变监听器
    public Set<NativeAuthStatusChangeListener> mAuthStatusChangeListeners;

    /**
     * Registers the lifecycle handler with Foreground so that every activity's events reach it,
     * and creates the listener set.
     */
    private NativeAuthManager()
    {
        // 收集所有的Activity的生命周期
        Foreground.get().addProxyListener(mActivityLifecycleEventHandler);
        mAuthStatusChangeListeners = new HashSet<>();
    }

    /**
     *
     * <p>
     *     根据Activity的生命周期决定是否需要本地锁屏
     * </p>
     */
    public static class NativeAuthActivityLifecycleEventHandler implements SFBaseActivityLifeCycleCallbacks
    {
        /**
         * The same ActivityLockModel instance that the manager holds, so state loaded or saved
         * here is the state the manager's own methods read.
         */
        public ActivityLockModel     mModel;
        public NativeAuthManager     mAuthManager;

        public NativeAuthActivityLifecycleEventHandler(NativeAuthManager manager)
        {
            mAuthManager = manager;
            // This runs from a field initializer of the manager. mActivityLockModel is declared
            // earlier, so it is already assigned here; moving its declaration below the handler's
            // would leave mModel null.
            mModel = (ActivityLockModel) mAuthManager.getActivityLockServerModel();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle)
        {
            //do nothing
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            //do nothing
        }

        /**
         * The hidden duration is read before load() only for logging. Early returns leave the app
         * unlocked when locking is disabled, auto policy is off, the activity is whitelisted, the
         * interval has not expired, or the callback vetoes the lock.
         */
        @Override
        public void onActivityResumed(Activity activity)
        {
            // 获取当前时间的持续
            long lockHiddenDuration = mModel.getLockHiddenDuration();
            SFLogN.info(TAG, "AppLock onActivityResumed... lockHiddenDuration:" + lockHiddenDuration + " activity:" + activity);

            // 1.重新加载锁屏状态
            mModel.load();

            // Checked after load() so that a lock setting changed and persisted elsewhere takes
            // effect on the next resume.
            if (!mModel.isLockEnabled()) {
                SFLogN.info(TAG, "onActivityResumed...auto native auth not enabled");
                return;
            }

            // 已锁定时，非验证窗口且非白名单窗口，将验证页面带到前台
            boolean isWhiteActivity = mAuthManager.isWhiteActivity(activity);
            // An existing lock is enforced even when the auto policy is disabled, because this
            // check comes before isAutoAuthPolicyEnabled. LockActivity itself is skipped,
            // otherwise resuming it would relaunch it.
            if (mModel.isLocked()){
                if (!mAuthManager.isVerifyActivity(activity) && !isWhiteActivity) {
                    mAuthManager.bringVerifyActivityToFront(activity);
                }
                return;
            }

            if (!mAuthManager.isAutoAuthPolicyEnabled()) {
                SFLogN.info(TAG, "onActivityResumed...auto native auth not enabled");
                return;
            }

            SFLogN.info(TAG, "onActivityResumed... lockHiddenDuration:" + lockHiddenDuration + " isNativeAuthEnabled:" + mAuthManager.isNativeAuthEnabled());

            // 白名单窗口不进行认证
            if (isWhiteActivity) {
                SFLogN.info(TAG, "no need  native auth now...is White Activity:" + activity);
                return;
            }

            // 2.当前不需要验证时直接返回
            if (!mAuthManager.isNeedAuthNow()) {
                SFLogN.info(TAG, "AppLock onActivityResumed...no need native auth!");
                return;
            }
            // 3.由回调决定是否暂不锁定
            if (mAuthManager.disAllowedLockNow()) {
                return;
            }

            SFLogN.info(TAG, "AppLock check need native auth! ready to start lock!");
            // The lock is saved before LockActivity starts. When LockActivity resumes, isLocked is
            // already true and isVerifyActivity matches, so this method returns without launching
            // again.
            mModel.lock().save();
            // 4.锁定后启动验证页面
            mAuthManager.lockNow(activity);
        }

        /**
         * Recording the hidden time here is what later lets getLockHiddenDuration, and so
         * backgroundIntervalExpired, decide on resume. Clearing mIsNeedUpdateHiddenTime stops the
         * timestamp from moving forward.
         */
        @Override
        public void onActivityPaused(Activity activity)
        {
            long lockHiddenDuration = mModel.getLockHiddenDuration();
            SFLogN.info(TAG, "AppLock onActivityPaused... " + activity.getClass().getName() + 
                    " lockHiddenDuration:" + lockHiddenDuration + " isLocked:" + mModel.isLocked());

            // 更新最近一次的隐藏时间
            if (mAuthManager.mIsNeedUpdateHiddenTime) {
                mModel.updateLastHiddenTimeIfNeed();
            }
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            //do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
            //do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            //do nothing
        }
    }

    /**
     * True when the model reports a remaining hidden duration of zero or less; for example, a
     * duration of 0 counts as expired.
     */
    public boolean backgroundIntervalExpired() {
        return mActivityLockModel.getLockHiddenDuration() <= 0;
    }

    @Override
    public boolean isVerifyActivity(Activity activity) {
        return activity instanceof LockActivity;
    }

    @Override
    public boolean isNativeAuthEnabled()
    {
        return TicketAuthManager.getInstance().isTicketAuthEnable();
    }

    public boolean isLockEnabled() {
        return mActivityLockModel.isLockEnabled();
    }

    /**
     * Returns true when a gesture still has to be recorded for the configured auth type. For
     * example, with TICKET_AUTH_GESTURE, a configured gesture and a valid stored password it
     * returns false; if either is missing it returns true.
     */
    public boolean isNeedRecorderGesture() 
    {
        FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
        switch (getNativeAuthType()) {
        case TICKET_AUTH_FREE:
            SFLogN.info(TAG, "Lock config is not enable, no need config native lock auth");
            return false;
        case TICKET_AUTH_FIGURE:
            // Returns false when no fingerprint hardware is detected and a gesture is configured,
            // or when a fingerprint is configured and available.
            if (!fingerprintHelper.isHardwareDetected() && isGestureConfigured()) 
            {
                SFLogN.info(TAG, "Hardware of fingerprint is detected and gesture available");
                return false;
            }
            if (isFingerprintConfigured() && fingerprintHelper.isFingerprintAvailable()) 
            {
                SFLogN.info(TAG, "Fingerprint recorded and available");
                return false;
            }
            return true;
        case TICKET_AUTH_GESTURE:
            if (isGestureConfigured() && mActivityLockModel.isLockPasswordValid()) 
            {
                return false;
            }
            return true;
        // An invalid config is handled like BOTH: a usable fingerprint or a valid gesture is
        // enough, and otherwise a gesture must be recorded.
        case TICKET_AUTH_INVALID:
        case TICKET_AUTH_BOTH:
            if (isFingerprintConfigured() && fingerprintHelper.isFingerprintAvailable()) 
            {
                SFLogN.info(TAG, "Fingerprint recorded and available");
                return false;
            }
            if (isGestureConfigured() && mActivityLockModel.isLockPasswordValid()) 
            {
                return false;
            }
            return true;
        // Any other config value never asks for a recording.
        default:
            return false;
        }
    }

    public TicketAuthManager.TicketConfig getNativeAuthType()
    {
        return TicketAuthManager.getInstance().getTicketLockConfig();
    }

    /**
     * Same as performLogoutVpn(false, false).
     */
    public void performLogoutVpn() {
        performLogoutVpn(false, false);
    }

    @Override
    public void enableAutoAuthPolicy() {
        mEnableAutoAuthPolicy = true;
    }

    @Override
    public void disableAutoAuthPolicy() {
        mEnableAutoAuthPolicy = false;
    }

    @Override
    public boolean isAutoAuthPolicyEnabled() {
        return mEnableAutoAuthPolicy;
    }

    @Override
    public void setAutoAuthEventCbk(AutoNativeAuthCbk cbk) {
        this.mAutoNativeAuthCbk = cbk;
    }

    @Override
    public List<String> getWhiteActivitiesList() {
        return mWhiteActivitiesList;
    }

    @Override
    public void removeWhiteActivity(String activityName) {
        // List.remove drops only the first matching entry, so a name added twice must be removed
        // twice.
        mWhiteActivitiesList.remove(activityName);
    }

    @Override
    public void addWhiteActivity(String activityName) {
        mWhiteActivitiesList.add(activityName);
    }

    /**
     * Compares the exact fully qualified class name, so subclasses of a whitelisted activity are
     * not covered. A null activity is never whitelisted.
     */
    public boolean isWhiteActivity(Activity activity)
    {
        if (activity == null) return false;
        return mWhiteActivitiesList.contains(activity.getClass().getName());
    }

    @Override
    public void cancelVerify() {
        // Cancels with error code 0.
        cancelVerify(0);
    }

    /**
     * When the callback's preVerify returns true, the automatic lock is skipped for this resume
     * only, and the next resume asks again.
     */
    public boolean disAllowedLockNow()
    {
        if (mAutoNativeAuthCbk != null) {
            return mAutoNativeAuthCbk.preVerify();
        }
        return false;
    }

    /**
     * Request code -1 makes showNativeAuthActivity use startActivity, so no result is delivered to
     * the activity being locked.
     */
    private void lockNow(final Activity currentActivity) {
        final Intent keyguard = new Intent(currentActivity, LockActivity.class);
        keyguard.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        keyguard.putExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_LOCK_ACTIVITY);
        showNativeAuthActivity(currentActivity, -1, keyguard);
    }

    /**
     * setFlags replaces any earlier flags. SINGLE_TOP together with REORDER_TO_FRONT moves an
     * already running LockActivity in the task to the top instead of stacking a new copy.
     */
    private void bringVerifyActivityToFront(final Activity currentActivity) {
        final Intent verifyIntent = new Intent(currentActivity, LockActivity.class);
        verifyIntent.putExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_LOCK_ACTIVITY);
        // 必要的FLAG
        verifyIntent.setFlags(Intent.FLAG_FROM_BACKGROUND |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        showNativeAuthActivity(currentActivity, -1, verifyIntent);
    }

    /**
     * Returns true when verification is already running or has just been started, and false only
     * when no authentication is needed.
     */
    @Override
    public boolean verifyIfNeed(Activity activity, int requestCode)
    {
        // 已经处于验证的状态
        if (isVerifying()) return true;
        // 不需要处于验证的的状态
        if(!isNeedAuthNow()) return false;

        verifyNow(activity, requestCode);
        return true;
    }

    /**
     * Not from settings, so only the general auth type extra is sent and no back navigation is
     * allowed.
     */
    @Override
    public void verifyNow(Activity activity, int requestCode)
    {
        verifyBy(activity, requestCode, AuthTypeEnum.AUTH_BOTH, false);
    }

    /**
     * The pattern and go-back extras are added only when the call comes from settings. In that
     * case AUTH_GESTURE or AUTH_FIGURE picks the pattern shown, and any other type sets neither
     * pattern extra.
     */
    @Override
    public void verifyBy(Activity activity, int requestCode, AuthTypeEnum authType, boolean isFromSetting)
    {
        SFLogN.info(TAG, "verify...requestId:" + requestCode + " type:" + authType + " isFromSetting:" + isFromSetting+ " from:" + activity);
        final Intent verifyIntent = new Intent(activity, LockActivity.class);
        verifyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        verifyIntent.putExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_GENERAL);
        verifyIntent.putExtra("Lock.IsFromSettings", isFromSetting);
        if (isFromSetting) 
        {
            if (authType == AuthTypeEnum.AUTH_GESTURE)
            {
                verifyIntent.putExtra("Lock.ShowGesturesPattern", true);
            }
            else if (authType == AuthTypeEnum.AUTH_FIGURE)
            {
                verifyIntent.putExtra("Lock.ShowFingerprintPattern", true);
            }
            verifyIntent.putExtra("EasyApp.Lock.AllowGoBack", true);
        }
        showNativeAuthActivity(activity, requestCode, verifyIntent);
    }

    @Override
    public void recorderGesture(Activity activity, int requestCode)
    {
        recorderGesture(activity, requestCode, false);
    }

    /**
     * Always opens from settings with back allowed, and first asks for the old gesture through
     * IsVerifyOldPattern.
     */
    @Override
    public void modifyGesture(Activity activity, int requestCode)
    {
        SFLogN.info(TAG, "modifyGesture...requestId:" + requestCode + " activity:" + activity);
        final Intent gestureIntent = new Intent(activity, LockActivity.class);
        gestureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        gestureIntent.putExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_AUTH_GENERAL);
        gestureIntent.putExtra("EasyApp.Lock.IsVerifyOldPattern", true);
        gestureIntent.putExtra("Lock.IsFromSettings", true);
        gestureIntent.putExtra("Lock.ShowGesturesPattern", true);

        // 获得可以进行返回的
        gestureIntent.putExtra("EasyApp.Lock.AllowGoBack", true);
        showNativeAuthActivity(activity, requestCode, gestureIntent);
    }

    /**
     * isShowBackKey also sets IsFromSettings, so a recording started with a back key counts as
     * coming from settings.
     */
    public void recorderGesture(final Activity activity, final int requestCode, boolean isShowBackKey)
    {
        SFLogN.info(TAG, "recorderGesture...requestId:" + requestCode + " isFromSetting:" + isShowBackKey + " activity:" + activity);
        final Intent gestureIntent = new Intent(activity, LockActivity.class);
        gestureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        gestureIntent.putExtra("EasyApp.Lock.AuthType", GestureFragment.TYPE_RECORD_PATTERN_LOCK);
        gestureIntent.putExtra("Lock.IsFromSettings", isShowBackKey);
        gestureIntent.putExtra("Lock.ShowGesturesPattern", true);

        // 控制返回键的显像
        if (isShowBackKey)
        {
            gestureIntent.putExtra("EasyApp.Lock.AllowGoBack", true);
        }
        showNativeAuthActivity(activity, requestCode, gestureIntent);
    }

    public void setGesturesConfigured(boolean configured)
    {
        TicketAuthManager.getInstance().setGesturesConfigured(configured);
    }

    public boolean isGestureConfigured()
    {
        return TicketAuthManager.getInstance().isGestureConfigured();
    }

    public void setFingerprintConfigured(boolean configured)
    {
        TicketAuthManager.getInstance().setFingerprintConfigured(configured);
    }
    /**
     * Wrong count, password and lock flag are all changed before one save() persists them
     * together.
     */
    public void clearGestureConfig()
    {
        setGesturesConfigured(false);
        mActivityLockModel.clearLockPassword();
        mActivityLockModel.setCurrentWrongTimes(0);
        mActivityLockModel.setLocked(false);
        mActivityLockModel.save();
    }

    public void clearFingerprintConfigured()
    {
        TicketAuthManager.getInstance().setFingerprintConfigured(false);
    }

    /// 上述处理，都是关于Verify Activity的内容
    public void cancelVerify(final int errorCode)
    {
        SFLogN.info(TAG, "AppLock cancelVerify...reason:" + errorCode);

        // Posted to the main looper so callers on any thread can cancel, and finish() runs on the
        // UI thread. The runtime state is reset even when no LockActivity is attached.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                resetNativeAuthRuntimeStatus();

                // finish如果正在finish当前的LockActivity页面
                if (mCurrentAttachLockView != null) {
                    SFLogN.info(TAG, "finish lock activity..." + mCurrentAttachLockView);
                    // onNativeAuthCanceled fires only when a LockActivity was attached, and before
                    // finish() is called.
                    if (mNativeAuthEventHandler != null) {
                        mNativeAuthEventHandler.onNativeAuthCanceled(errorCode);
                    }
                    mCurrentAttachLockView.finish();
                }

                // 通过finish进行这个关联的activity
                mCurrentAttachLockView = null;
            }
        });
    }

    public boolean isLockPasswordValid()
    {
        return mActivityLockModel.isLockPasswordValid();
    }

    /**
     * For example, when locking is enabled but the hidden duration is still positive, this returns
     * false.
     */
    @Override
    public boolean isNeedAuthNow()
    {
        /// 需要本地验证：{1} 配置为本地验证；{2} 窗口切换时间满足重新验证条件
        return (isLockEnabled() && backgroundIntervalExpired());
    }

    public boolean isFingerprintConfigured()
    {
        return TicketAuthManager.getInstance().isFingerprintConfigured();
    }

    /**
     * Uses the same monitor as unRegister and onVerifySuccess, so another thread cannot change the
     * set during notification. A duplicate only logs a warning.
     */
    public void registerAuthStatusChangeListener(NativeAuthStatusChangeListener listener)
    {
        synchronized (this)
        {
            if (mAuthStatusChangeListeners.contains(listener))
            {
                SFLogN.warn(TAG, "already register, noting to do.");
            }
            else
            {
                mAuthStatusChangeListeners.add(listener);
            }
        }
    }

    public void unRegisterAuthStatusChangeListener(NativeAuthStatusChangeListener listener)
    {
        synchronized (this) 
        {
            if (mAuthStatusChangeListeners.contains(listener))
            {
                mAuthStatusChangeListeners.remove(listener);
            }
        }
    }

    /**
     * Unlocking and zeroing the wrong count happen before the hidden time is updated, and then a
     * single save() stores all three.
     */
    public void resetNativeAuthRuntimeStatus()
    {
        mActivityLockModel.setCurrentWrongTimes(0);
        mActivityLockModel.setLocked(false).updateLastHiddenTimeIfNeed().save();
    }

    @Override
    public boolean updateNativeAuthPolicy(String policy)
    {
        return false;
    }
    
    public boolean isLocked()
    {
        return mActivityLockModel.isLocked();
    }

    /**
     * A negative request code, as in lockNow's -1, uses startActivity and no result comes back.
     * Zero or above uses startActivityForResult with that code.
     */
    private void showNativeAuthActivity(Activity currentActivity, int requestCode, Intent keyguard)
    {
        SFLogN.info(TAG, "showNativeAuthActivity...requestId:" + requestCode + " intent:" + keyguard + " from:" + currentActivity);
        if (requestCode < 0)
        {
            currentActivity.startActivity(keyguard);
        }
        else
        {
            currentActivity.startActivityForResult(keyguard, requestCode);
        }
    }

    public IActivityLockServerModel getActivityLockServerModel()
    {
        return mActivityLockModel;
    }
    
    public BitmapCache getBitmapCache()
    {
        return mBitmapCache;
    }

    public Application.ActivityLifecycleCallbacks getNativeAuthActivityLifecycleEventsHandler()
    {
        return mActivityLifecycleEventHandler;
    }
    
    // 当前正在处于对Activity的进行Attach，AttachView和DetachView管理
    public void onAttachLockView(LockActivity lockView)
    {
        // From here until detach or cancelVerify, isVerifying returns true.
        SFLogN.info(TAG, "onAttachLockView...activity:" + lockView);
        mCurrentAttachLockView = lockView;
    }
    
    // 当前的的Activity的Detach
    public void onDetachLockView(LockActivity lockView)
    {
        SFLogN.info(TAG, "onDetachLockView...activity:" + lockView);
        // The reference is cleared even when a different LockActivity detaches; the mismatch is
        // only logged.
        if (mCurrentAttachLockView != lockView)
        {
            SFLogN.warn(TAG, "onDetachLockView activity not eq! old:" + mCurrentAttachLockView + " new:" + lockView);
        }

        mCurrentAttachLockView = null;
    }
    
    /**
     * Depends only on an attached LockActivity, not on the model's lock flag.
     */
    @Override
    public boolean isVerifying()
    {
        return (mCurrentAttachLockView != null);
    }
    
    // 通知所有监听器验证成功
    public void onVerifySuccess()
    {
        SFLogN.info(TAG, "Notify Native VerifySuccess");
        // Listeners are called while the manager's monitor is held, in HashSet order, which is not
        // defined.
        synchronized (this)
        {
            for (NativeAuthStatusChangeListener listener : mAuthStatusChangeListeners)
            {
                listener.onVerifySuccess();
            }
        }
    }

    /**
     * 设置登出处理器
     */
    public void setLogoutHandler(NativeAuthEventHandle eventHandler)
    {
        mNativeAuthEventHandler = eventHandler;
    }

    /**
     * logout upper level.
     * 
     * @param forceLogout
     *            default:false.
     * @param isLogoutOnly
     *            default:false.
     */
    public void performLogoutVpn(boolean forceLogout, boolean isLogoutOnly)
    {
        // Without a handler set through setLogoutHandler, the request is logged and dropped.
        if (mNativeAuthEventHandler == null)
        {
            SFLogN.warn(TAG, " logout handler is null!");
            return;
        }
        mNativeAuthEventHandler.requestLogout(forceLogout, isLogoutOnly);
    }
}
