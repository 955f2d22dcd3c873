/*
 * Exposes one shared SandboxSdk through a lazily created holder and forwards initialization and
 * policy updates unchanged to BaseSandboxSdk.
 */
package com.garsadex.sandbox.config;

import android.content.Context;

import com.garsadex.sandbox.config.base.BaseSandboxSdk;

//SDK初始化方法及参数
public class SandboxSdk extends BaseSandboxSdk {

    /**
     * The JVM creates INSTANCE once, when Holder is first used, so the first getInstance call
     * builds it.
     */
    public static final class Holder {
        public static final SandboxSdk INSTANCE = new SandboxSdk();

        public static SandboxSdk getInstance() {
            return INSTANCE;
        }
    }

    public static SandboxSdk getInstance() {
        return Holder.getInstance();
    }

    public SandboxSdk() {
    }

    @Override
    public void init(Context context, SandboxConfig config, String policy) {
        super.init(context, config, policy);
    }

    @Override
    public void updatePolicy(String policy) {
        super.updatePolicy(policy);
    }
}
