package com.garsadex.sdk.nativeauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.nativeauth.fingerprint.FingerprintDialog;
import com.garsadex.sdk.nativeauth.util.TicketAuthManager.TicketConfig;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.ui.AlertDialogFragment;

import libemmsdk.ShadowNativeStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAuthTest {
    private final NativeAuthManager manager = NativeAuthManager.getInstance();
    private Activity host;

    // GarsadexCore.init2 registers Foreground on the Application once per process; each test has a new Application
    public static void startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        if (GarsadexCore.getContext() == null) {
            GarsadexCore.init2(app);
        } else {
            app.registerActivityLifecycleCallbacks(Foreground.get());
        }
    }

    @Before
    public void signIn() {
        ShadowNativeStorage.reset();
        ShadowNativeStorage.put("LoginName", "alice");
        ShadowNativeStorage.put("VPNAddress", "https://vpn.example");
        ShadowNativeStorage.put("TicketEnable", true);
        ShadowNativeStorage.put("TicketType", "2");
        startSdk();
        manager.getActivityLockServerModel().load();
        manager.resetNativeAuthRuntimeStatus();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void signOut() {
        manager.getWhiteActivitiesList().clear();
        ShadowNativeStorage.reset();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private LockActivity open(Intent intent) {
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        idle(0);
        return lock;
    }

    private static LockPageView page(LockActivity lock) {
        return ((GestureFragment) lock.getFragmentManager().findFragmentByTag("TAG.Fragment.Gesture")).mLockView;
    }

    private static void touch(View v, int action, char cell) {
        int i = cell - 'A';
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                v.getPaddingLeft() + (i % 3 + 0.5f) * w, v.getPaddingTop() + (i / 3 + 0.5f) * h, 0));
    }

    static void draw(LockPageView page, String pattern) {
        draw(page.mLockView, pattern);
    }

    static void draw(LockPatternView v, String pattern) {
        assertTrue(v.getWidth() > 0);
        touch(v, MotionEvent.ACTION_DOWN, pattern.charAt(0));
        for (int i = 1; i < pattern.length(); i++) {
            touch(v, MotionEvent.ACTION_MOVE, pattern.charAt(i));
        }
        touch(v, MotionEvent.ACTION_UP, pattern.charAt(pattern.length() - 1));
        idle(0);
    }

    private static String tips(LockPageView page) {
        return page.mTipsView.getText().toString();
    }

    private String record(boolean fromSettings, String first, String second) {
        manager.recorderGesture(host, 1, fromSettings);
        LockActivity lock = open(shadowOf(host).getNextStartedActivityForResult().intent);
        LockPageView page = page(lock);
        draw(page, first);
        idle(500);
        assertEquals(host.getString(R.string.pattern_lock_record_draw_next), tips(page));
        draw(page, second);
        if (!first.equals(second)) {
            assertEquals(host.getString(R.string.pattern_lock_record_draw_mismatch), tips(page));
            assertFalse(lock.isFinishing());
            draw(page, first);
        }
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        return shadowOf(lock).getResultIntent().getStringExtra("EasyApp.Lock.AuthPassword");
    }

    @Test
    public void recordGestureThenVerifyIt() {
        assertTrue(manager.isNeedRecorderGesture());
        assertEquals("ABCFI", record(false, "ABCFI", "ABCFH"));
        assertEquals("ABCFI", DataStorageManager.getInstance().getGesturePasscode());
        assertTrue(manager.isGestureConfigured());
        assertFalse(manager.isNeedRecorderGesture());

        manager.verifyNow(host, 2);
        LockActivity lock = open(shadowOf(host).getNextStartedActivityForResult().intent);
        LockPageView page = page(lock);
        assertEquals(host.getString(R.string.pattern_lock_verify_pattern), tips(page));
        draw(page, "ADGH");
        assertEquals(host.getString(R.string.pattern_lock_auth_failed, 4), tips(page));
        draw(page, "ABCFI");
        assertTrue(lock.isFinishing());
        assertEquals(2, shadowOf(lock).getResultIntent().getIntExtra("Key.Type.UnLock", 0));
        assertEquals(0, manager.getActivityLockServerModel().getCurrentWrongTimes());
    }

    @Test
    public void wrongPatternsFreezeTheLock() {
        manager.getActivityLockServerModel().setLockPassword("ABCFI").save();
        manager.verifyNow(host, 2);
        LockActivity lock = open(shadowOf(host).getNextStartedActivityForResult().intent);
        LockPageView page = page(lock);
        for (int left = 4; left > 0; left--) {
            draw(page, "GHI");
            assertEquals(host.getString(R.string.pattern_lock_auth_failed, left), tips(page));
        }
        draw(page, "GHI");
        assertEquals(host.getString(R.string.pattern_lock_frozen_tips, 10), tips(page));
        AlertDialogFragment frozen = (AlertDialogFragment) lock.getFragmentManager()
                .findFragmentByTag(GestureFragment.DIALOG_PATTERN_FROZEN);
        assertTrue(frozen.getDialog().isShowing());
        assertEquals(host.getString(R.string.pattern_lock_frozen_msg_text, 10),
                shadowOf((AlertDialog) frozen.getDialog()).getMessage().toString());

        draw(page, "ABCFI");
        assertFalse(lock.isFinishing());
        assertTrue(page.mLockView.mPattern.isEmpty());
        manager.cancelVerify(); // no logout handler set
        idle(0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void modifyGestureThenClearConfig() {
        record(false, "ABCFI", "ABCFI");
        manager.modifyGesture(host, 3);
        LockActivity lock = open(shadowOf(host).getNextStartedActivityForResult().intent);
        LockPageView page = page(lock);
        assertEquals(host.getString(R.string.pattern_lock_verify_old_pattern), tips(page));
        draw(page, "ABCFI");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("IHGDA", record(true, "IHGDA", "IHGDA"));
        assertTrue(manager.getActivityLockServerModel().load().tryUnlock("IHGDA"));

        manager.setFingerprintConfigured(true);
        assertTrue(manager.isFingerprintConfigured());
        manager.clearFingerprintConfigured();
        assertFalse(manager.isFingerprintConfigured());
        manager.clearGestureConfig();
        assertFalse(manager.isGestureConfigured());
        assertFalse(manager.isLockPasswordValid());
        assertEquals("", DataStorageManager.getInstance().getGesturePasscode());
        assertTrue(manager.isNeedRecorderGesture());
        ShadowNativeStorage.put("TicketType", "3");
        assertEquals(TicketConfig.TICKET_AUTH_BOTH, manager.getNativeAuthType());
        ShadowNativeStorage.put("TicketEnable", false);
        assertEquals(TicketConfig.TICKET_AUTH_FREE, manager.getNativeAuthType());
        assertFalse(manager.isNeedRecorderGesture());
    }

    @Test
    public void lockOnResumeAfterBackgroundInterval() {
        manager.getActivityLockServerModel().setLockPassword("ABCFI").save();
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        app.pause();
        idle(30_000);
        app.resume();
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        assertFalse(manager.isLocked());

        manager.addWhiteActivity(Activity.class.getName());
        app.pause();
        idle(61_000);
        app.resume();
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        manager.removeWhiteActivity(Activity.class.getName());

        app.pause();
        idle(61_000);
        app.resume();
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("EasyApp.Lock.AuthType", -1));
        assertTrue(manager.isLocked());
        LockActivity lock = open(intent);
        draw(page(lock), "ABCFI");
        assertTrue(lock.isFinishing());
        assertFalse(manager.isLocked());
    }

    private FingerprintDialog fingerprintDialog(ShadowFingerprintManager sensor, boolean hardware, boolean enrolled) {
        sensor.setIsHardwareDetected(hardware);
        sensor.setHasEnrolledFingerprints(enrolled);
        manager.verifyBy(host, 5, INativeAuth.AuthTypeEnum.AUTH_FIGURE, true);
        LockActivity lock = open(shadowOf(host).getNextStartedActivityForResult().intent);
        FingerFragment finger = (FingerFragment) lock.getFragmentManager().findFragmentByTag("TAG.Fragment.Finger");
        return (FingerprintDialog) finger.getFragmentManager()
                .findFragmentByTag(FingerFragment.FRAGMENT_TAG_FINGERPRINT_DIALOG);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowNativeStorage.put("TicketType", "1");
        ShadowFingerprintManager sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        FingerprintDialog dialog = fingerprintDialog(sensor, true, true);
        assertEquals(host.getString(R.string.verify_your_fingerprint), text(dialog.mSubTipsText));
        sensor.authenticationFails();
        assertEquals(host.getString(R.string.once_again), text(dialog.mMainTipsText));
        assertFalse(dialog.getActivity().isFinishing());
        sensor.authenticationSucceeds();
        assertEquals(host.getString(R.string.fingerprint_auth_success), text(dialog.mMainTipsText));
        Activity lock = dialog.getActivity();
        idle(600);
        assertTrue(lock.isFinishing());
        assertEquals(1, shadowOf(lock).getResultIntent().getIntExtra("Key.Type.UnLock", 0));
    }

    @Test
    public void fingerprintWithoutHardwareOrEnrolment() {
        ShadowNativeStorage.put("TicketType", "1");
        ShadowFingerprintManager sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        FingerprintDialog dialog = fingerprintDialog(sensor, false, false);
        assertEquals(host.getString(R.string.no_fingerprint_hardware), text(dialog.mSubTipsText));
        assertEquals(host.getString(R.string.confirm), text(dialog.mPositiveButton));
        assertEquals(View.GONE, dialog.mNegativeButton.getVisibility());

        dialog = fingerprintDialog(sensor, true, false);
        assertEquals(host.getString(R.string.no_fingerprint_has_enrolled), text(dialog.mMainTipsText));
        assertEquals(host.getString(R.string.go_setting), text(dialog.mPositiveButton));
        Activity lock = dialog.getActivity();
        dialog.mPositiveButton.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(lock).getNextStartedActivity().getAction());
    }

    @Test
    public void patternFillsCrossedCellsAndRecordNeedsFourDots() {
        LockPatternView view = new LockPatternView(host);
        StringBuilder detected = new StringBuilder();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override public void onPatternStart() {}
            @Override public void onPatternCleared() {}
            @Override public void onPatternCellAdded(java.util.List<LockPatternView.Cell> pattern) {}
            @Override public void onPatternDetected(java.util.List<LockPatternView.Cell> pattern) {
                detected.append(LockPatternUtils.patternToString(pattern)).append(' ');
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        for (String pattern : new String[] {"AC", "AI", "GC", "BH", "AF", "ABA"}) {
            draw(view, pattern);
        }
        assertEquals("ABC AEI GEC BEH AF AB ", detected.toString());
        assertEquals("GEC", LockPatternUtils.patternToString(LockPatternUtils.stringToPattern("GEC")));

        LockPageView record = new LockPageView(host, LockPageView.TYPE_RECORD, false, false);
        record.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        record.layout(0, 0, 320, 470);
        draw(record, "ABE");
        assertEquals(host.getString(R.string.pattern_lock_record_draw_error), tips(record));
        assertEquals(LockPageView.RECORD_FIRST_PHASE, record.mRecordState);
        assertNull(record.mPassword);
    }

    @Test
    public void wrongTriesCountDownThenFreezeForTheInterval() {
        IActivityLockServerModel model = manager.getActivityLockServerModel();
        model.setLockPassword("ABCD").save();
        assertFalse(model.tryUnlock("DCBA"));
        assertFalse(model.tryUnlock("DCBA"));
        assertEquals(2, model.load().getCurrentWrongTimes());
        assertTrue(model.tryUnlock("ABCD"));
        assertEquals(0, model.getCurrentWrongTimes());

        for (int i = 0; i < 5; i++) {
            assertFalse(model.tryUnlock("DCBA"));
        }
        assertEquals(NativeAuthManager.PATTERN_LOCK_FREEZE_INTERVAL, model.getLockFrozenDuration());
        idle(NativeAuthManager.PATTERN_LOCK_FREEZE_INTERVAL - 1);
        assertFalse(model.tryUnlock("ABCD"));
        assertEquals(5, model.getCurrentWrongTimes());
        idle(1);
        assertEquals(0, model.load().getCurrentWrongTimes());
        assertTrue(model.tryUnlock("ABCD"));

        model.clearLockPassword().save();
        assertFalse(model.tryUnlock(""));
    }
}
