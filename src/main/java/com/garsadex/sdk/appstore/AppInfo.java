package com.garsadex.sdk.appstore;

import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.vpn.util.VpnUtils;

import java.io.Serializable;

/**
 * 应用商店中的一个应用，字段来自服务端应用列表，state 由本机安装情况计算
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 1 H5应用, 3 安全浏览器, 其他为原生应用
    public int appType;
    // 0 未安装, 1 已安装, 2 需要更新, 3 安装包不存在, 4 未知
    public int state;
    public String appId = "";
    public String appName = "";
    public String pkgName = "";
    public String ssoId = "";
    public String appMark = "";
    public String appSize = "";
    public String appMd5 = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    public String h5HomeUrl = "";
    public boolean enableOauth2Sso;
    // 0x2 Wi-Fi预下载, 0x4 强制更新, 0x8 EMM推荐, 0x10 个人推荐, 0x20 本地锁
    public int distributeSettings;
    // H5应用: 0x100 EMM推荐, 0x200 个人推荐
    public int appSettings;
    public long time;
    // 应用需重新注入时不可用
    public boolean disable;
    public int emmRecommendState;
    public int personalRecommendType;

    public String getHashKey() {
        return VpnUtils.md5Hex((appId + iconUrl).getBytes());
    }

    public String getAppIconUrl() {
        return iconUrl;
    }

    public String getAppDownloadUrl() {
        return downloadUrl;
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * 用服务端的新数据更新正在下载的条目
     */
    public void mergeFrom(AppInfo other) {
        appType = other.appType;
        appName = other.appName;
        pkgName = other.pkgName;
        ssoId = other.ssoId;
        appSize = other.appSize;
        appMd5 = other.appMd5;
        iconUrl = other.iconUrl;
        downloadUrl = other.downloadUrl;
        h5HomeUrl = other.h5HomeUrl;
        enableOauth2Sso = other.enableOauth2Sso;
        distributeSettings = other.distributeSettings;
        appSettings = other.appSettings;
        time = other.time;
        disable = other.disable;
    }

    /**
     * 按本机安装情况重新计算state：已安装的应用比较其注入标记与服务端的appMark
     *
     * @return state是否变化
     */
    public boolean updateAppInfo() {
        int oldState = state;
        if (appType == 1) {
            state = 1;
        } else {
            String mark = AppListUtil.getAppMark(GarsadexCore.getContext().getPackageManager(), pkgName);
            if (mark == null) {
                state = TextUtils.isEmpty(downloadUrl) ? 3 : 0;
            } else {
                if (mark.isEmpty()) {
                    mark = DataStorageManager.getInstance().getComponentAppMark(pkgName);
                }
                state = TextUtils.isEmpty(appMark) || appMark.equals(mark) ? 1 : 2;
            }
        }
        return oldState != state;
    }

    @Override
    public String toString() {
        return "AppInfo{" + appId + ", " + appName + ", " + pkgName + ", type=" + appType + ", state=" + state + "}";
    }
}
