package com.garsadex.sandbox.common.isolate;

import android.text.TextUtils;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.policy.PolicyParser;

/**
 * 按对方应用的 EMM 策略判断数据流动是否需要隔离
 */
public final class IsolateEventChecker {

    public enum IsolateEvent {
        ISOLATE_EVENT_PASTEBOARD_IN,
        ISOLATE_EVENT_SHARE_OUT
    }

    private IsolateEventChecker() {
    }

    /**
     * @param packageName 对方应用包名
     * @return true 需要隔离
     */
    public static synchronized boolean needIsolateForEvent(IsolateEvent event, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String policy = ConfigManager.getEmmPolicy(packageName);
        if (TextUtils.isEmpty(policy)) {
            return false;
        }
        PolicyParser.getInstance().parseEmmPolicy(policy, false);
        boolean isolate;
        if (event == IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN) {
            // 对方不允许复制到安全剪切板
            BaseConfig config = ConfigManager.getConfig(BaseConfig.CONFIG_OTHERAPP_CLIPBOARD);
            isolate = config != null && (config.getMode() & 4) == 0;
        } else {
            // 对方不允许从安全应用分享进来
            BaseConfig config = ConfigManager.getConfig(BaseConfig.CONFIG_OTHERAPP_SHARE_RESTRICTION);
            isolate = config != null && (config.getMode() & 8) == 0;
        }
        Logger.info("IsolateEventChecker", event + " " + packageName + " isolate:" + isolate);
        return isolate;
    }
}
