package com.garsadex.sandbox.business;

import com.garsadex.sandbox.common.BaseBusiness;

public final class ConfigUpdateRunnable implements Runnable {

    @Override
    public void run() {
        for (int i = 0; i < BusinessManager.getBusinesses().size(); ++i) {
            ((BaseBusiness) BusinessManager.getBusinesses().get(i)).onConfigUpdated();
        }
    }
}
