package com.garsadex.sandbox.business.share.filter;

import android.content.pm.ResolveInfo;

import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤可选的分享应用，只保留分享策略允许的目标
 */
public final class ShareAppFilter {

    /**
     * @param result List&lt;ResolveInfo&gt;，或 7.0 起 IPackageManager 返回的 ParceledListSlice
     */
    public static List<ResolveInfo> filter(Object result) {
        List<ResolveInfo> list = new ArrayList<>();
        List<?> from;
        try {
            from = result instanceof List ? (List<?>) result
                    : (List<?>) result.getClass().getMethod("getList").invoke(result);
        } catch (Exception e) {
            Logger.warn("ShareAppFilter", "unknown query result " + result, e);
            return list;
        }
        ShareBusiness business = ShareBusiness.instance;
        for (Object item : from) {
            ResolveInfo info = (ResolveInfo) item;
            if (info.activityInfo != null && (business == null
                    || business.router.isAllowedToShareOut(info.activityInfo.packageName, true))) {
                list.add(info);
            }
        }
        return list;
    }
}
