package com.garsadex.sandbox.config;

import com.garsadex.sandbox.log.Logger;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-feature config: an enabled flag, a hook flag, a mode bit set, and entries keyed by method
 * name.
 */
public class BaseConfig {
    public static final String CONFIG_SHORTCUT = "shortcut";

    public static final String CONFIG_CAPTURE_SCREEN = "capture_screen";

    public static final String CONFIG_CLIPBOARD = "clipboard";

    public static final String CONFIG_WATER_MARK = "water_mark";

    public static final String CONFIG_FILE_OPERATION = "file_operation";

    public static final String CONFIG_OTHERAPP_CLIPBOARD = "other_app_clipboard";

    public static final String CONFIG_WEBINJECT = "web_inject";
    
    public static final String CONFIG_OTHERAPP_SHARE_RESTRICTION =
            "other_app_share_restriction";

    public static final String CONFIG_SHARE_RESTRICTION = "share_restriction";

    public static final String TAG = "Config";

    /**
     * Guards writes to mMode and mHookEnabled. Reads take no lock and rely on the fields being
     * volatile.
     */
    public final Object mLockObject = new Object();

    public volatile boolean mHookEnabled = true;

    public volatile boolean mEnabled = false;

    public volatile int mMode;

    public BaseConfig(){

    }

    private String configMapToString(){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Entry> stringEntryEntry : mConfigMap.entrySet()) {
            Entry val = stringEntryEntry.getValue();
            sb.append(" method name = " + val.getMethodName());
            sb.append("  ");
            sb.append("method hook is " + Entry.isHookEnabled(val));
        }
        return sb.toString();

    }

    public BaseConfig(boolean enabled){
        mEnabled = enabled;
    }

    public Map<String, Entry> mConfigMap = new HashMap<String, BaseConfig.Entry>(5);

    /**
     * A null entry is ignored. A second entry with the same method name replaces the first.
     */
    public void addEntry(Entry entry) {
        if (entry != null) {
            mConfigMap.put(entry.getMethodName(), entry);
        }
    }

    /**
     * Clears the given bits, e.g. mMode 0b0111 with mode 0b0010 leaves 0b0101. The lock keeps this
     * read-modify-write from racing setMode.
     */
    public void clearMode(int mode) {
        synchronized (mLockObject) {
            mMode &= (~mode);
        }
    }

    public Entry getEntry(String methodName) {
        return mConfigMap.get(methodName);
    }

    public int getMode() {
        return mMode;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isHookEnabled() {
        return mHookEnabled;
    }

    /**
     * True only if this config is enabled and the named entry exists with hooking on. A missing
     * entry gives false. The config-wide mHookEnabled is not consulted. Every call is logged.
     */
    public boolean isMethodEnable(String methodName) {
        String logStr = "methodName  " +methodName
                + " isEnabled  "+ isEnabled()
                + (getEntry(methodName) != null ? "" + getEntry(methodName).isHookEnabled() : "getEntry is null");
        Logger.info(TAG,logStr );
        return isEnabled() && (getEntry(methodName) != null)
                && getEntry(methodName).isHookEnabled();
    }

    /**
     * True if any bit of flag is set on the entry. An unknown name or a flag of 0 gives false.
     */
    public boolean isMethodFlagsMatched(String methodName, int flag) {
        return getEntry(methodName) != null && (getEntry(methodName).getFlags() & flag) != 0;
    }

    /**
     * configKey only has to exist. The bits are tested against the config-wide mode, not against
     * the entry.
     */
    public boolean isModeMatched(String configKey, int modeCmp) {
        return getEntry(configKey) != null && (getMode() & modeCmp) != 0;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setHookEnabled(boolean hookEnabled) {
        synchronized (mLockObject) {
            mHookEnabled = hookEnabled;
        }
    }

    public void setMode(int mode) {
        synchronized (mLockObject) {
            mMode = mode;
        }
    }

    @Override
    public String toString() {
        return "     Config{" +
                "mHookEnabled=" + mHookEnabled +
                ", mEnabled=" + mEnabled +
                ", mMode=" + mMode +
                ", mConfigMap=" + mConfigMap +
                "}";
    }

    public static class Entry {
        public boolean hookEnabled;

        public String methodName;

        public int flags;

        /**
         * flags starts at 0, so isMethodFlagsMatched stays false until flags is assigned directly.
         */
        public Entry(boolean hookEnabled, String methodName) {
            this.hookEnabled = hookEnabled;
            this.methodName = methodName;
            this.flags = 0;
        }

        /**
         * Static form of isHookEnabled(). A null entry throws NullPointerException.
         */
        public static boolean isHookEnabled(Entry entry) {
            return entry.hookEnabled;
        }

        public String getMethodName() {
            return methodName;
        }

        public int getFlags() {
            return flags;
        }

        public boolean isHookEnabled(){
            return hookEnabled;
        }

    }
}
