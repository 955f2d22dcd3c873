package com.garsadex.lifecyclemonitor;

import android.app.Application;

/**
 * 由Foreground转发的Activity生命周期回调
 */
public interface SFBaseActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
