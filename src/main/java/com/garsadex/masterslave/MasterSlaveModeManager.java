package com.garsadex.masterslave;

import android.content.Context;
import android.content.Intent;

import com.garsadex.sdk.base.SFEventListener;
import com.garsadex.sdk.base.SFEventType;
import com.garsadex.sdk.utils.ReflectHelper;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 主从(宿主/子应用)模式：子应用通过launcherHostApp拉起宿主时，宿主侧把启动事件通知给SFEventListener
 */
public class MasterSlaveModeManager {
    public static final String TAG = "MasterSlaveModeManager";
    public static final String EXTRA_GO_BACK_PACKAGE = "com.garsadex.easyapp.extra_hostapp_go_back_package";
    private static final MasterSlaveModeManager sInstance = new MasterSlaveModeManager();

    private final List<SFEventListener> mListeners = new CopyOnWriteArrayList<SFEventListener>();

    public static MasterSlaveModeManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        SFLogN.info(TAG, "init " + context.getPackageName());
    }

    public void registerSFAppCallbackListener(SFEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterSFAppCallbackListener(SFEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 启动的Activity是否由子应用回跳宿主触发
     * @param instance ActivityClientRecord 或 ClientTransaction
     */
    public boolean isIntercept(Object instance) {
        if (mListeners.isEmpty()) {
            return false;
        }
        Intent intent = getLaunchIntent(instance);
        return intent != null && intent.hasExtra(EXTRA_GO_BACK_PACKAGE);
    }

    public void handleLaunchActivity(Object instance) {
        Intent intent = getLaunchIntent(instance);
        if (intent == null) {
            return;
        }
        String data;
        try {
            data = new JSONObject().put("package", intent.getStringExtra(EXTRA_GO_BACK_PACKAGE)).toString();
        } catch (Exception e) {
            data = "";
        }
        SFLogN.info(TAG, "handleLaunchActivity " + data);
        for (SFEventListener l : mListeners) {
            l.onEvent(SFEventType.SFEventTypeLaunchApp, data);
        }
    }

    private static Intent getLaunchIntent(Object instance) {
        if (instance == null) {
            return null;
        }
        try {
            Object intent = ReflectHelper.findField(instance, "intent").get(instance);
            return intent instanceof Intent ? (Intent) intent : null;
        } catch (Exception e) {
            // not an ActivityClientRecord
        }
        try {
            Object callbacks = ReflectHelper.findField(instance, "mActivityCallbacks").get(instance);
            if (callbacks instanceof List) {
                for (Object item : (List<?>) callbacks) {
                    if (item != null && item.getClass().getName().endsWith("LaunchActivityItem")) {
                        return (Intent) ReflectHelper.findField(item, "mIntent").get(item);
                    }
                }
            }
        } catch (Exception e) {
            // not a ClientTransaction
        }
        return null;
    }
}
