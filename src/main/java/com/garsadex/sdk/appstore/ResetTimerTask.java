/*
 * Timer task whose every run just calls resetTimerTask on the AppStore given when it was built.
 */
package com.garsadex.sdk.appstore;

import java.util.TimerTask;

public class ResetTimerTask extends TimerTask {
    private final AppStore appStore;

    public ResetTimerTask(AppStore appStore) {
        this.appStore = appStore;
    }

    public void run() {
        appStore.resetTimerTask();
    }
}
