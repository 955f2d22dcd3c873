package com.garsadex.sandbox.business.share.shortcututils;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.garsadex.sdk.appstore.AppInfo;
import com.garsadex.sdk.appstore.AppList;
import com.garsadex.sdk.appstore.AppStore;

import java.util.ArrayList;
import java.util.List;

/**
 * H5应用快捷方式（URL协议跳转）的识别：不在应用列表中的URL禁止打开，启用OAuth2的应用补充授权数据
 */
public class ShortcutUrlHelper {
    private static final String H5_TAB_PREFIX = "garsadex_h5_";

    public static final class Holder {
        public static final ShortcutUrlHelper INSTANCE = new ShortcutUrlHelper();
    }

    public static ShortcutUrlHelper getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isUrlIntent(Intent intent) {
        if (intent == null || intent.getData() == null || intent.hasExtra(OAuth2Info.KEY_H5_POST_DATA)) {
            return false;
        }
        String tabId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
        return tabId != null && tabId.startsWith(H5_TAB_PREFIX);
    }

    public String getTargetUrl(Intent intent) {
        return intent.getDataString();
    }

    public boolean isUrlBlocked(String url) {
        return findH5App(url) == null;
    }

    public OAuth2Info getOAuth2Info(String url) {
        AppInfo app = findH5App(url);
        return app == null ? null : AppStore.getInstance().getOAuth2Info(app.appId);
    }

    public void applyOAuth2Info(Intent intent, OAuth2Info info) {
        intent.setData(Uri.parse(info.tokenUrl));
        intent.putExtra(OAuth2Info.KEY_H5_POST_DATA, info.postBundle);
    }

    /**
     * 应用列表为空时视为aWork未登录
     */
    boolean hasAppList() {
        AppList appList = AppStore.getInstance().getAppList();
        return appList != null && !appList.isEmpty();
    }

    private AppInfo findH5App(String url) {
        AppList appList = AppStore.getInstance().getAppList();
        if (appList == null || TextUtils.isEmpty(url)) {
            return null;
        }
        List<AppList.AppListItem> items = new ArrayList<>();
        appList.copyTo(items);
        for (AppList.AppListItem item : items) {
            if (item.appInfo != null && item.appInfo.appType == 1 && url.equals(item.appInfo.h5HomeUrl)) {
                return item.appInfo;
            }
        }
        return null;
    }
}
