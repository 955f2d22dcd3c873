package com.garsadex.sdk.appstore;

import java.util.TimerTask;

public class AppStoreClosure2 extends TimerTask {
    private final AppStore appStore;

    public AppStoreClosure2(AppStore appStore) {
        this.appStore = appStore;
    }

    public void run() {
        appStore.resetTimerTask();
    }
}
