/*
 * Runs config initialization and then business initialization, in that order. SandboxManager posts
 * it to the main thread when sandbox init starts elsewhere. run never uses the stored manager.
 */
package com.garsadex.sandbox;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;

public class InitTask implements Runnable {

    public InitTask(SandboxManager sandboxManager) {
        this.sandboxManager = sandboxManager;
    }

    public final SandboxManager sandboxManager;

    @Override
    public void run() {
       ConfigManager.initConfig();
       BusinessManager.initialize();
    }
}
