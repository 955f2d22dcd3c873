package com.garsadex.lifecyclemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跟踪栈顶Activity和前后台切换，并把生命周期回调转发给代理监听
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final Foreground sInstance = new Foreground();

    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private final List<SFBaseActivityLifeCycleCallbacks> mProxyListeners = new CopyOnWriteArrayList<SFBaseActivityLifeCycleCallbacks>();
    private WeakReference<Activity> mTopActivity;
    private int mStartedCount;

    public static Foreground get() {
        return sInstance;
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void addProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
        mProxyListeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mTopActivity = new WeakReference<Activity>(activity);
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedCount++ == 0) {
            for (Listener l : mListeners) {
                l.onBecameForeground();
            }
        }
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = new WeakReference<Activity>(activity);
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedCount > 0 && --mStartedCount == 0) {
            for (Listener l : mListeners) {
                l.onBecameBackground();
            }
        }
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getTopActivity() == activity) {
            mTopActivity = null;
        }
        for (SFBaseActivityLifeCycleCallbacks l : mProxyListeners) {
            l.onActivityDestroyed(activity);
        }
    }
}
