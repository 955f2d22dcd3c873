/*
 * Turns an EMM policy JSON string into calls on ConfigManager. parseEmmPolicy parses the root once
 * and hands each module section to a parse method, which reads its keys with opt lookups and makes
 * one config call. optSection turns missing sections into empty objects, so absent keys fall back
 * to "" or 0 instead of throwing. The isSelf flag chooses between updating only the other-app
 * clipboard and share rules and updating all five modules for this app. The parser holds no
 * fields, and getInstance returns a shared instance.
 */
package com.garsadex.sandbox.policy;

import android.text.TextUtils;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.common.util.ColorUtils;
import com.garsadex.sandbox.config.FileIsolationConfig;
import com.garsadex.sandbox.config.WaterMarkConfig;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.garsadex.sandbox.common.EmmPolicyConstants.*;

/**
 * 解析EMM策略并写入ConfigManager的单例
 */
public class PolicyParser {

    private static final String TAG = "PolicyParser";

    /**
     * The constructor is public, so callers can create parsers besides the shared one; with no
     * fields, instances behave the same.
     */
    public PolicyParser() {
    }

    /**
     * InstanceHolder is initialized on first access to its field, so the shared parser is created
     * lazily. JVM class initialization creates it once even with concurrent callers.
     */
    public final static PolicyParser getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every setting is read with optString, so a missing key gives "" and the WaterMarkConfig
     * setters receive empty text rather than null. Text and border colors are each built from an
     * opacity and a color string pair.
     */
    public void parseWaterMark(JSONObject jsonWaterMark) {
        String waterMarkOnOff = jsonWaterMark.optString(ON_OFF);
        JSONObject jsonSettings = optSection(jsonWaterMark, SETTINGS);

        String waterMarkContent = jsonSettings.optString(WATERMARK_CONTENT);
        String waterMarkContentColor = jsonSettings.optString(WATERMARK_CONTENT_COLOR);
        String waterMarkContentOpacity = jsonSettings.optString(WATERMARK_CONTENT_OPACITY);
        String waterMarkBorderColor = jsonSettings.optString(WATERMARK_BORDER_COLOR);
        String waterMarkBorderOpacity = jsonSettings.optString(WATERMARK_BORDER_OPACITY);
        String waterMarkFontSize = jsonSettings.optString(WATERMARK_FONT_SIZE);
        String waterMarkBorderSize = jsonSettings.optString(WATERMARK_BORDER_SIZE);
        String waterMarkGradient = jsonSettings.optString(WATERMARK_GRADIENT);
        String waterMarkIntervalX = jsonSettings.optString(WATERMARK_INTERVAL_X);
        String waterMarkIntervalY = jsonSettings.optString(WATERMARK_INTERVAL_Y);
        String waterMarkUsername = jsonSettings.optString(WATERMARK_USERNAME);
        String waterMarkTimeStamp = jsonSettings.optString(WATERMARK_TIMESTAMP_ONOFF);

        final WaterMarkConfig config = new WaterMarkConfig();
        config.setText(waterMarkContent);
        config.setTextColor(ColorUtils.toColor(waterMarkContentOpacity, waterMarkContentColor));
        config.setTextSize(waterMarkFontSize);
        config.setBorderColor(ColorUtils.toColor(waterMarkBorderOpacity, waterMarkBorderColor));
        config.setBorderSize(waterMarkBorderSize);
        config.setGradient(waterMarkGradient);
        config.setHorizontalSpacing(waterMarkIntervalX);
        config.setLineSpacing(waterMarkIntervalY);
        config.setUserName(waterMarkUsername);
        // Timestamp display and the module switch both go through isOn, so only the exact text
        // "on" enables them.
        config.setTimeStampOn(isOn(waterMarkTimeStamp));

        // The user name is shown only when the policy supplies a non-empty one.
        if (!TextUtils.isEmpty(waterMarkUsername)) {
            Logger.info(TAG, "waterMarkUserName show");
            config.setShowUserName(true);
        }else{
            Logger.info(TAG, "waterMarkUserName hidden");
            config.setShowUserName(false);
        }

        // The switch and the filled config are passed together, so the config reaches
        // ConfigManager even when the module is off.
        ConfigManager.setWaterMarkConfig(isOn(waterMarkOnOff), config);
    }

    /**
     * The on/off state comes from ConfigManager.getFileIsolationEnableStatus, not from this
     * section's on-off key; only the settings object of the argument is read.
     */
    public void parseFileIsolation(JSONObject jsonFileIsolation) {

        final boolean isOnOff = ConfigManager.getFileIsolationEnableStatus() ;

        final JSONObject jsonSettings = optSection(jsonFileIsolation, SETTINGS);

        // optInt returns 0 for a missing or non-numeric value, and only an exact match with
        // FileIsolationConfig.ENABLE_DISTRUSTED_FILE enables distrusted files.
        final int enableDistrustedFile = jsonSettings.optInt(FILE_DISTRUSTED_ENABLE);
        final boolean isEnableDistrusted = (enableDistrustedFile == FileIsolationConfig.ENABLE_DISTRUSTED_FILE);
        Logger.info(TAG,"parseFileIsolation, enableDistrustedFile is "+enableDistrustedFile);


        // The whitelist comes from ConfigManager's extra string, parsed as its own JSON object
        // holding a whiteList array, not from the policy section.
        final String whiteStr = ConfigManager.getFileIsolationExtra();
        final Set<String> fileWhiteList = new HashSet<>();
        if (TextUtils.isEmpty(whiteStr)) {
            Logger.info(TAG, "parseFileIsolation, file whitelist is empty.");
        } else {
            try {
                final JSONObject jsonExtra = new JSONObject(whiteStr);
                final JSONArray jsonWhiteList = jsonExtra.optJSONArray(FILE_WHITELIST);
                if (jsonWhiteList != null) {
                    for (int i = 0; i < jsonWhiteList.length(); i++) {
                        fileWhiteList.add(jsonWhiteList.optString(i));
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "parseFileIsolationExtra error,ileIsolationExtra can not convert to json, extra:" + whiteStr, e);
            }
        }

        ConfigManager.setFileOperationConfig(isOnOff, isEnableDistrusted, fileWhiteList);
    }

    /**
     * Empty or null input returns before any config call. A non-self policy updates only the
     * clipboard and share rules for other apps. A self policy updates screen, watermark, file,
     * share and clipboard rules, in that order.
     */
    public void parseEmmPolicy(String emmPolicy, boolean isSelf) {
        if (TextUtils.isEmpty(emmPolicy)) {
            Logger.debug(TAG, "can not get emmPolicy");
            return;
        } else {
            Logger.debug(TAG, "emm policy :{ %s }", emmPolicy);
        }
        try {
            JSONObject rootJson = new JSONObject(emmPolicy);
            if (!isSelf) {
                JSONObject clipBoardJson = optSection(rootJson, CLIPBOARD_ISOLATION);
                parseClipboardIsolation(clipBoardJson, false);

                JSONObject jsonShare = optSection(rootJson, SHARE_ISOLATION);
                parseShareIsolation(jsonShare, false);
            } else {
                // Done inline, but the effect matches optSection: an absent screen section is
                // treated as empty, so the switch resolves to off.
                JSONObject screenIntercept = rootJson.optJSONObject(SCREEN_PROTECTION);
                if (null == screenIntercept) {
                    screenIntercept = new JSONObject();
                }
                parseScreenIntercept(screenIntercept);
                Logger.info(TAG, "screenShort policy : " + screenIntercept.toString());

                JSONObject waterMark = optSection(rootJson, WATERMARK);
                parseWaterMark(waterMark);

                Logger.info(TAG, "waterMark policy : " + waterMark.toString());

                JSONObject fileIsolation = optSection(rootJson, FILE_ISOLATION);
                parseFileIsolation(fileIsolation);

                Logger.info(TAG, "fileIsolation policy : " + fileIsolation.toString());

                JSONObject shareIsolation = optSection(rootJson, SHARE_ISOLATION);
                parseShareIsolation(shareIsolation, true);

                Logger.info(TAG, "shareIsolation policy : " + shareIsolation.toString());

                JSONObject clipBoardJson = optSection(rootJson, CLIPBOARD_ISOLATION);
                parseClipboardIsolation(clipBoardJson, true);
                Logger.info(TAG, "clipboardIsolation policy : " + clipBoardJson.toString());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "parseEmmPolicy error,emmPolicy can not convert to json", e);
        }
    }

    /**
     * 解析防截屏策略
     */
    public void parseScreenIntercept(JSONObject jsonScreenIntercept) {
        // A missing value or any text other than "on" passes false to setCaptureScreenConfig.
        String onOffStr = jsonScreenIntercept.optString(ON_OFF);
        boolean isOnOff = isOn(onOffStr);
        ConfigManager.setCaptureScreenConfig(isOnOff);
    }

    /**
     * 解析沙箱共享数据隔离策略
     */
    public void parseShareIsolation(JSONObject jsonShareIsolation, boolean isSelfPolicy) {
        Logger.info(TAG, "parseShareIsolation,  isSelfPolicy:" + isSelfPolicy);
        // optInt gives 0 for a missing direction. Only 0xf (15) makes isShareOn false; any other
        // value, 0 included, makes it true. The raw direction is passed on either way.
        int shareDirection = jsonShareIsolation.optInt(SHARE_DIRECTION);
        boolean isShareOn = (shareDirection != 0xf);

        JSONObject jsonShareSettings = jsonShareIsolation.optJSONObject(SETTINGS);
        JSONObject jsonShareWhitelist;
        // The whitelist sits at settings.whiteList, with shareIn and shareOut objects each holding
        // a packageName array. Any missing level leaves the matching set empty.
        if (jsonShareSettings != null) {
            jsonShareWhitelist = jsonShareSettings.optJSONObject(WHITELIST);
        } else {
            jsonShareWhitelist = null;
        }

        final Set<String> shareInPackages = new HashSet<>();
        final Set<String> shareOutPackages = new HashSet<>();
        // 填充共享白名单列表
        if (jsonShareWhitelist != null) {
            JSONObject jsonSourceIn = jsonShareWhitelist.optJSONObject(SHARE_IN);
            if (jsonSourceIn != null) {
                JSONArray jsonPackageNames = jsonSourceIn.optJSONArray(SHARE_PACKAGENAME);
                addPackageNames(jsonPackageNames, shareInPackages);
            }
            JSONObject jsonSourceOut = jsonShareWhitelist.optJSONObject(SHARE_OUT);
            if (jsonSourceOut != null) {
                JSONArray jsonPackageNames = jsonSourceOut.optJSONArray(SHARE_PACKAGENAME);
                addPackageNames(jsonPackageNames, shareOutPackages);
            }
        }

        // The same parsed values go either to this app's setter or to the other-app setter,
        // depending on isSelfPolicy.
        if (isSelfPolicy) {
            ConfigManager.setShareRestrictionConfig(isShareOn, shareDirection, shareInPackages, shareOutPackages);
        } else {
            ConfigManager.setOtherAppShareRestrictionConfig(isShareOn, shareDirection, shareInPackages, shareOutPackages);
        }
    }

    /**
     * 解析剪贴板隔离策略
     */
    public void parseClipboardIsolation(JSONObject jsonClipboardIsolation, boolean isSelfPolicy) {

        // The enable flag passed below is always true. Direction and allowCopySize default to 0
        // when absent, so an empty section still applies a config with direction 0 and copy size
        // 0.
        int clipBoardDirection = jsonClipboardIsolation.optInt(CLIPBOARD_DIRECTION);

        JSONObject jsonSettings = optSection(jsonClipboardIsolation, SETTINGS);
        int allowCopySize = jsonSettings.optInt(ALLOW_COPYSIZE);

        if (isSelfPolicy) {
            ConfigManager.setClipboardConfig(true, clipBoardDirection, allowCopySize);
        } else {
            ConfigManager.setOtherAppClipboardConfig(true, clipBoardDirection, allowCopySize);
        }

    }


    // 缺少的一节按空的一节处理
    private static JSONObject optSection(JSONObject parent, String name) {
        JSONObject section = parent.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    /**
     * A null or empty array leaves the set unchanged; duplicate names collapse because the target
     * is a Set.
     */
    private void addPackageNames(JSONArray packageNameArray, Set<String> packageNames) {
        // 填充共享白名单列表
        if (null != packageNameArray && packageNameArray.length() > 0) {
            final int packageNameCount = packageNameArray.length();
            for (int i = 0; i < packageNameCount; ++i) {
                packageNames.add(packageNameArray.optString(i));
            }
        }
    }

    /**
     * Case-sensitive exact match: "on" gives true, while "ON", "off", "" and null give false.
     */
    private boolean isOn(String status) {
        if (TextUtils.isEmpty(status)) {
            return false;
        } else {
            if (status.equals(ON)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Holds the shared parser returned by getInstance; the field is public, so it can also be read
     * directly.
     */
    public static final class InstanceHolder {
        public static final PolicyParser instance = new PolicyParser();
    }
}
