/*
 * Filters the activity list returned by PackageManager.queryIntentActivities for intents the
 * ShareRouter handles. invoke gets the real results through queryIntentActivitiesInternal and
 * appends sandbox capture activities for camera intents. It then removes every entry whose package
 * isAllowedToShareOut rejects, and applies ShareAppFilter when the redirector asks for it. Intents
 * the router doesn't handle go straight to the original call. isEnabled gates the hook on the
 * config enabling this method name.
 */
package com.garsadex.sandbox.business.share;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.garsadex.sandbox.base.hook.MethodHook;
import com.garsadex.sandbox.business.share.filter.ShareAppFilter;
import com.garsadex.sandbox.log.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class QueryIntentActivitiesHook extends MethodHook {
    public final PackageManagerBusiness owner;

    public QueryIntentActivitiesHook(PackageManagerBusiness owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getMethodName() {
        return "queryIntentActivities";
    }

    @Override
    public boolean isEnabled() {
        return PackageManagerBusiness.getShareConfig(owner).isMethodEnable(getMethodName());
    }


    /**
     * Shared by invoke and addCaptureActivities, so both queries get the same optional
     * ShareAppFilter treatment.
     */
    private List<ResolveInfo> queryIntentActivitiesInternal(Object thisObject, Method method, Object... args) {
        List<ResolveInfo> list = null;
        if (PackageManagerBusiness.getRedirector(owner).shouldFilterShareApps()) {
            list = ShareAppFilter.filter(super.invoke(thisObject, method, args));
        } else {
            list = (List<ResolveInfo>) super.invoke(thisObject, method, args);
        }
        return list;
    }

    @Override
    public Object invoke(Object thisObject, Method method, Object... args) {
        if (PackageManagerBusiness.getRouter(owner).shouldHandle((Intent) args[0])) {
            Intent intent = (Intent) args[0];
            Logger.info("PackageManagerBusinessProxy", "queryIntentActivities: " + intent);
            // 在返回结果中移除受限应用
            boolean allowSystemApp = PackageManagerBusiness.getRouter(owner).isBlockedIntent(intent);
            // 调用原始API获取可选应用列表
            List<ResolveInfo> list = queryIntentActivitiesInternal(thisObject, method, args);
            // 如果当前Intent是拍摄类Intent，且当前列表中无com.garsadex.emm.media，则在返回结果中新增支持沙盒拍照的结果
            addCaptureActivities(thisObject, method, intent, list, args);

            // Removing through the Iterator avoids ConcurrentModificationException; the list
            // returned by the query is changed in place.
            Iterator<ResolveInfo> resolveInfoIterator = list.iterator();
            while (resolveInfoIterator.hasNext()) {
                ResolveInfo resolveInfo = resolveInfoIterator.next();
                Logger.info("PackageManagerBusinessProxy", "queryIntentActivities ResolveInfo info: " + resolveInfo.activityInfo.packageName);
                if (!PackageManagerBusiness.getRouter(owner).isAllowedToShareOut(resolveInfo.activityInfo.packageName, allowSystemApp)) {
                    resolveInfoIterator.remove();
                    Logger.info("PackageManagerBusinessProxy", "queryIntentActivities ResolveInfo remove: " + resolveInfo.activityInfo.packageName);
                }
            }
            // Filtering again also covers the capture entries appended after the first query.
            if (PackageManagerBusiness.getRedirector(owner).shouldFilterShareApps()) {
                return ShareAppFilter.filter(list);
            }
            return list;
        }
        return super.invoke(thisObject, method, args);
    }

    /**
     * Android 11及以上版本，对系统相机Intent(ACTION_IMAGE_CAPTURE或ACTION_VIDEO_CAPTURE)，
     * 当列表中没有com.garsadex.emm.media时，将支持沙盒拍照的程序补入列表
     *
     * @param list 当前查询到的相机程序列表
     * @param args 被hook方法的参数
     */
    private void addCaptureActivities(Object thisObject, Method method, Intent intent, List<ResolveInfo> list, Object... args) {
        String action = intent.getAction();
        if (!"android.media.action.IMAGE_CAPTURE".equals(action) &&
                !"android.media.action.VIDEO_CAPTURE".equals(action)) {
            return;
        }
        // Android 11 is API level R (30); on older releases camera intents get no extra entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 列表中已有com.garsadex.emm.media，则不需新增操作
            boolean isEmmMediaInstalled = false;
            Iterator<ResolveInfo> resolveInfoIterator = list.iterator();
            while (resolveInfoIterator.hasNext()) {
                ResolveInfo resolveInfo = resolveInfoIterator.next();
                if (resolveInfo.activityInfo.packageName.equals("com.garsadex.emm.media")) {
                    isEmmMediaInstalled = true;
                    break;
                }
            }
            // If the list already contains the package checked above, nothing is added.
            if (isEmmMediaInstalled) {
                return;
            }
            String redirectAction = "";
            switch (action) {
                case "android.media.action.IMAGE_CAPTURE":
                    redirectAction = "android.media.action.GARSADEX_CAPTURE";
                    break;
                case "android.media.action.VIDEO_CAPTURE":
                    redirectAction = "android.media.action.GARSADEX_VIDEO_CAPTURE";
                    break;
            }
            // 修改原始Intent的action
            intent.setAction(redirectAction);
            List<ResolveInfo> capturelist = queryIntentActivitiesInternal(thisObject, method, args);
            if (capturelist != null && !capturelist.isEmpty()) {
                list.addAll(capturelist);
            }
            // 恢复原始Intent的action
            intent.setAction(action);
        }
    }
}
