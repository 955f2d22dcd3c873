/*
 * Sandbox entry point: updatePolicy passes a JSON policy string to ConfigManager, and init starts
 * the sandbox through the SandboxManager singleton only when the config reports it enabled,
 * logging any failure instead of rethrowing it.
 */
package com.garsadex.sandbox.config.base;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.SandboxConfig;

public class BaseSandboxSdk {

    public void updatePolicy(String jsonPolicy){
        ConfigManager.updatePolicy(jsonPolicy);
    }

    public void init(Context context, SandboxConfig config, String jsonPolicy){
        // A disabled config only logs, so nothing is initialized and jsonPolicy is ignored.
        if (!config.isEnabled()) {
            Logger.info("BaseSandboxSDK", "enableSandbox is false, cannot init sandbox.");
        } else {
            try {
                // Only whether the policy is empty gets logged, never its content.
                Logger.info("BaseSandboxSDK", "jsonPolicy is empty: " + TextUtils.isEmpty(jsonPolicy));
                SandboxManager.getInstance().initSandbox(context,config,jsonPolicy);
            } catch (Throwable t) {
                String exception = t.toString();
                Logger.error("BaseSandboxSDK", "initSandbox error", exception);
            }
        }
    }

}
