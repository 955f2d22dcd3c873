package com.garsadex.sandbox.business;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.config.BaseConfig;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.config.FileIsolationConfig;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.config.WaterMarkConfig;
import com.garsadex.sandbox.config.WaterMarkBusinessConfig;
import com.garsadex.sandbox.config.WebInjectConfig;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.policy.PolicyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigManager {

    public static final String TAG = "ConfigManager";
    public static final boolean DEFAULT_CONFIG_ON_OFF = true;
    public static ConfigManager sConfigManager;
    public final Map<String, BaseConfig> mConfigMaps = new HashMap<>(13);

    public static void addConfig(String key, BaseConfig config) {
        if (config == null) {
            Logger.error(TAG, "addConfig name:" + key + " config:" + config);
            return;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.error(TAG, "addConfig failed.name is empty:" + key, new Throwable());
            return;
        }

        synchronized (ConfigManager.class) {
            ConfigManager.get().mConfigMaps.put(key, config);
        }
    }

    public static void initConfig() {
        Logger.info(TAG, "initConfig");
        dispatchPolicyChanged();
        setShortcutConfig(false);
        setWebInjecConfig(true);
    }

    public static void dispatchPolicyChanged() {
        Logger.info(TAG, "dispatchPolicyChanged from native to java");
        onUpdateEmmPolicyChanged();
    }

    public static ConfigManager get() {
        synchronized (ConfigManager.class) {
            if (sConfigManager == null) {
                sConfigManager = new ConfigManager();
            }
        }
        return sConfigManager;
    }

    public static BaseConfig getConfig(String key) {
        return get().mConfigMaps.get(key);
    }

    public static void onUpdateEmmPolicyChanged() {
        Logger.info(TAG, "parseEmmPolicy start");
        String packageName = SandboxManager.getContext().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Logger.error(TAG, "onUpdateEmmPolicyChanged can not get packageName");
            return;
        }
        final String policy = getEmmPolicy(packageName);
        PolicyParser.getInstance().parseEmmPolicy(policy, true);

        BusinessManager.updateEmmPolicy();
    }

    public static synchronized void setCaptureScreenConfig(boolean isEnable) {
        BaseConfig config = getConfig("capture_screen");
        if (config == null) {
            config = new BaseConfig();
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "hook_all"));
            addConfig("capture_screen", config);
        }
        config.setEnabled(isEnable);
        Logger.info(TAG, "capture screen init config done,config " + config.toString());
    }

    public static synchronized void setClipboardConfig(boolean isEnable, int mode, int allowCopyCharLength) {
        Logger.info(TAG, "setClipboardConfig mode:" + mode);
        ClipboardConfig config = (ClipboardConfig) getConfig("clipboard");
        if (config == null) {
            Logger.info(TAG, "setClipboardConfig new ClipConfig");
            config = new ClipboardConfig();
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "hook_all"));
            Logger.info(TAG, "setClipboardConfig config is null");
            addConfig("clipboard", config);
        }
        config.setEnabled(isEnable);
        config.setMode(mode);
        config.setAllowCopyCharLength(allowCopyCharLength);

        if ((mode & 2) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
        }
        if ((mode & 1) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
        }

        if ((mode & 8) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
        }
        if ((mode & 4) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
        }

        Logger.info(TAG, "clipboard init config done,config " + config.toString());
    }

    public synchronized static void setFileOperationConfig(boolean isOpen, boolean readOnly, Set<String> whiteAppList) {
        FileIsolationConfig config = (FileIsolationConfig) getConfig("file_operation");

        if (config == null) {
            config = new FileIsolationConfig(isOpen);
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "getContentProvider"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "getIntentSender"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "broadcastIntent"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "broadcastIntentWithFeature"));
            addConfig("file_operation", config);
        }
        config.setEnabled(isOpen);
        config.setWhiteList(whiteAppList);
        config.setDisableDomainFile(!readOnly);
        Logger.info(TAG, "file config done " + config.toString());
    }
    /**
     * 设置其他应用剪切板相关配置信息
     */
    public static synchronized void setOtherAppClipboardConfig(boolean isEnable, int mode, int allowCopyCharLength) {
        Logger.info(TAG, "setOtherAppClipboardConfig mode:" + mode);
        ClipboardConfig config = (ClipboardConfig) getConfig("other_app_clipboard");
        if (config == null) {
            Logger.info(TAG, "setOtherAppClipboardConfig new ClipConfig");
            config = new ClipboardConfig();
            addConfig("other_app_clipboard", config);
        }
        config.setEnabled(isEnable);
        config.setMode(mode);
        config.setAllowCopyCharLength(allowCopyCharLength);

        if ((mode & 2) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
        }
        if ((mode & 1) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
        }

        if ((mode & 8) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
        }
        if ((mode & 4) != 0) {
            Logger.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
        }

        Logger.info(TAG, "otherapp clipboard init config done,config " + config.toString());
    }

    public static synchronized void setOtherAppShareRestrictionConfig(boolean isOn, int mode,
                                                                      Set<String> fromPackages, Set<String> toPackages) {
        ShareConfig config = (ShareConfig) getConfig("other_app_share_restriction");
        if (config == null) {
            config = new ShareConfig(isOn);
            addConfig("other_app_share_restriction", config);
        }
        config.setEnabled(isOn);
        config.setMode(mode);
        config.addAllowShareFromPackages(fromPackages);
        config.addAllowShareToPackages(toPackages);

        Logger.info(TAG, "other app share restriction config done,config " + config.toString());
    }

    public static synchronized void setShareRestrictionConfig(boolean isOn, int mode,
                                                              Set<String> fromPackages, Set<String> toPackages) {
        ShareConfig config = (ShareConfig) getConfig("share_restriction");
        if (config == null) {
            config = new ShareConfig(isOn);
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "newActivity"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "callActivityOnCreate"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "startActivity"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "startActivityAsUser"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "startActivityAsCaller"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "startActivityAndWait"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "startActivityWithConfig"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "queryIntentActivities"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "resolveIntent"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "handleLaunchActivity"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "execStartActivity"));
            addConfig("share_restriction", config);
        }
        config.setEnabled(isOn);
        config.setMode(mode);

        for (String pkg : getDefaultShareWhiteList())   // 这里要将默认白名单加入所有白名单内
        {
            fromPackages.add(pkg);
            toPackages.add(pkg);
        }

        config.addAllowShareFromPackages(fromPackages);
        config.addAllowShareToPackages(toPackages);

        Logger.info(TAG, "share restriction config done,config " + config.toString());
    }

    public static synchronized void setShortcutConfig(boolean isOn) {
        BaseConfig config = getConfig("shortcut");
        if (config == null) {
            config = new ClipboardConfig();
            config.setMode(2);
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "broadcastIntent"));
            addConfig("shortcut", config);
        }

        config.setEnabled(isOn);
        Logger.info(TAG, "shortcut config init done " + config.toString());
    }

    public static synchronized void setWaterMarkConfig(boolean isOn, WaterMarkConfig wmc) {
        WaterMarkBusinessConfig config = (WaterMarkBusinessConfig) getConfig("water_mark");
        if (config == null) {
            config = new WaterMarkBusinessConfig();
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "add"));
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "addToDisplay"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "addToDisplayAsUser"));
            }
            config.addEntry(new BaseConfig.Entry(DEFAULT_CONFIG_ON_OFF, "addToDisplayForTranslate"));
            addConfig("water_mark", config);
        }

        Logger.warn(TAG, "setWaterMarkConfig enable:  " + isOn);

        // without a style the watermark's style and state are left as they are
        if (wmc != null) {
            config.text = wmc.getText();
            config.textColor = config.enabledTextColor = wmc.getTextColor();
            config.textSize = wmc.getTextSize();
            config.borderColor = config.enabledBorderColor = wmc.getBorderColor();
            config.borderSize = wmc.getBorderSize();
            config.horizontalSpacing = wmc.getHorizontalSpacing();
            config.lineSpacing = wmc.getLineSpacing();
            config.gradient = 0 - wmc.getGradient();
            config.userName = wmc.getUserName();

            if (wmc.isShowUserName()) {
                Logger.info(TAG, "water mark flag add FLAG_SHOW_USERNAME");
                config.addFlag(2);
            } else {
                Logger.info(TAG, "water mark flag remove FLAG_SHOW_USERNAME");
                config.clearFlag(2);
            }

            if (wmc.isTimeStampOn()) {
                Logger.info(TAG, "water mark flag add FLAG_SHOW_TIMESTAMP");
                config.addFlag(4);
            } else {
                Logger.info(TAG, "water mark flag remove FLAG_SHOW_TIMESTAMP");
                config.clearFlag(4);
            }

            config.setEnabled(isOn);
        }

        Logger.info(TAG, "water mark init config done " + config.toString());
    }

    public static synchronized void setWebInjecConfig(boolean isOn) {
        if (getConfig("web_inject") == null) {
            addConfig("web_inject", new WebInjectConfig(false));
        }
        Logger.info(TAG, "webinject config init done");
    }

    public static void updatePolicy(String policy) {
        updatePolicyNative(policy);
        dispatchPolicyChanged();
    }

    public native static void updatePolicyNative(String policy);

    public native static ArrayList<String> getEmmWhiteAppList();

    public native static String getEmmPolicy(String packageName);

    public static Set<String> getDefaultShareWhiteList() {
        return SandboxManager.getInstance().getDefaultShareWhiteList();
    }

    public static boolean getFileIsolationEnableStatus() {
        return SandboxManager.getInstance().getFileIsolationEnableStatus();
    }

    public static String getFileIsolationExtra() {
        return SandboxManager.getInstance().getFileIsolationExtra();
    }

}
