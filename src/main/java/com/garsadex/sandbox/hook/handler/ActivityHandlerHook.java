/*
 * Installs itself as the Handler.Callback of the ActivityThread handler mH, keeps the callback it
 * replaces, and inspects messages before passing them on. Two switches, both off until their
 * enable methods are called, control two things. One decides whether messages whose obj
 * SandboxSettings reports as handled are released. The other decides whether launch-activity and
 * receiver messages are inspected. All callers share one instance, created lazily through the
 * holder class.
 */
package com.garsadex.sandbox.hook.handler;

import android.os.Handler;
import android.os.Message;

import com.garsadex.sandbox.storage.SandboxSettings;
import com.garsadex.sandbox.base.hook.Hooker;
import com.garsadex.sandbox.base.mirror.ActivityThread;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.common.utils.ParamGuard;

public class ActivityHandlerHook implements Handler.Callback, Hooker {
    /**
     * Captured by hook; after the checks, every message is handed to it.
     */
    public Handler.Callback originalCallback;
    /**
     * Reentrancy flag; it is set while the checks run and cleared in finally.
     */
    public boolean handling = false;
    public boolean activityHookEnabled = false;
    public boolean interceptEnabled = false;

    public static final class Holder {
        public static final ActivityHandlerHook INSTANCE = new ActivityHandlerHook();
    }

    public static final ActivityHandlerHook getInstance() {
        return Holder.INSTANCE;
    }

    private Handler getActivityHandler() {
        Object activityThread = ActivityThread.currentActivityThread.call();
        return ActivityThread.mH.get(activityThread);
    }

    private Handler.Callback getOriginalCallback() {
        Handler handler = getActivityHandler();
        return com.garsadex.sandbox.base.mirror.Handler.mCallback.get(handler);
    }

    @Override
    public void hook() {
        // Must be read before the swap. Reading it afterwards would capture this object, and
        // handleMessage would then delegate to itself.
        originalCallback = getOriginalCallback();

        Handler handler = getActivityHandler();
        com.garsadex.sandbox.base.mirror.Handler.mCallback.set(handler, this);
    }

    @Override
    public boolean isHooked() {
        return getOriginalCallback() == this;
    }

    public void enableActivityHook() {
        this.activityHookEnabled = true;
    }

    public void enableInterceptHook() {
        this.interceptEnabled = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 防止重入
        if (handling) {
            // A nested call returns false, so the Handler processes the message itself and the
            // original callback is skipped.
            return false;
        }

        handling = true;



        try {
            // Interception takes priority: a handled obj is released and both activity branches
            // are skipped for that message.
            if (interceptEnabled && SandboxSettings.getInstance().isHandled(msg.obj)) {
                SandboxSettings.getInstance().release(msg.obj);
            } else if (activityHookEnabled && ActivityThread.H.LAUNCH_ACTIVITY != null
                    && msg.what == ActivityThread.H.LAUNCH_ACTIVITY.get()) {
                handleLaunchActivity(msg);
                Logger.info("HCallBackStub", "handleLaunchActivity");
            } else if (activityHookEnabled && msg.what == ActivityThread.H.RECEIVER.get()) {
                handleReceive(msg);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the message still reaches the original
            // callback below.
            e.printStackTrace();
        } finally {
            handling = false;
        }

        // 先交给被替换下的 callback，它不处理时由原 Handler 继续处理
        return originalCallback != null && originalCallback.handleMessage(msg);
    }

    private void handleLaunchActivity(Message msg) {
        ParamGuard.check(msg.obj);
    }

    private void handleReceive(Message msg) {

    }
}
