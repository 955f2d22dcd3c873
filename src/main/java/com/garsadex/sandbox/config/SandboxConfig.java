/*
 * Holds sandbox settings (enabled and debug flags, a policy string, a package whitelist and custom
 * data) assembled through the nested Builder. Callers chain Builder setters, then call build(),
 * which hands the builder to the constructor. The constructor copies each value and copies the
 * whitelist into a new set, so the config never shares the builder's set.
 */
package com.garsadex.sandbox.config;

import java.util.HashSet;
import java.util.Set;

/**
 *  下面为参数意义说明：
 *  enabled（bool），表示是否启用沙箱功能。
 *  debug（bool），表示是否为调试模式。
 *  policy（str），表示沙箱的内置策略。
 *  whitelist（Set<str>），表示沙箱的内置白名单集合。
 */
public class SandboxConfig {

    public boolean enabled;
    public boolean debug;
    public String policy = "";
    public Set<String> whitelist;
    public String customData;

    public static class Builder {
        /**
         * Unless setEnabled or setDebug is called, built configs have the sandbox enabled and
         * debug off.
         */
        public boolean enabled = true;
        public boolean debug = false;
        public String policy = "";
        public Set<String> whitelist;
        public String customData;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        /**
         * The set is created on the first call. Being a HashSet, it keeps a package name added
         * twice only once.
         */
        public Builder addWhitelist(String pkgName) {
            if (whitelist == null) {
                whitelist = new HashSet<String>();
            }
            whitelist.add(pkgName);
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public SandboxConfig build() {
            return new SandboxConfig(this);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public String getPolicy() {
        return this.policy;
    }

    /**
     * Returns the internal set itself, so changes made through it alter this config.
     */
    public Set<String> getWhitelist() {
        return this.whitelist;
    }

    public SandboxConfig(Builder builder) {
        this.enabled = builder.enabled;
        this.debug = builder.debug;
        this.policy = builder.policy;
        this.customData = builder.customData;
        // The whitelist is never null after construction and stays empty if addWhitelist was never
        // called. Copying element by element keeps later addWhitelist calls on the same builder
        // out of configs already built.
        this.whitelist = new HashSet<String>();
        // 白名单只在调用过 addWhitelist 后才会创建
        if (builder.whitelist != null) {
            for (String pkgName : builder.whitelist) {
                this.whitelist.add(pkgName);
            }
        }
    }
}
