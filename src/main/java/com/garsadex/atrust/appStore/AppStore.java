/*
 * Launches, installs and checks the signatures of apps described by JSON strings, normally through
 * the shared instance from getInstance. launchApp reads appType and either opens an H5 url through
 * a browser class loaded by reflection or starts the package's launcher activity. installApp
 * records the packageID-to-id pair in mAppIds before handing the file path to ApkInstaller.
 * Signature digests come from SignatureUtil, except that once saveBeforeHookSignInfos has stored a
 * list, getSignInfo returns that list for every package. The static getInt and getString helpers
 * return the caller's default on a missing key or a parse error.
 */
package com.garsadex.atrust.appStore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.garsadex.atrust.SdpLog.Log;
import com.garsadex.atrust.appStore.installer.ApkInstaller;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源类型；
 * <p/>
 * 1-应用包
 * 2-SDK应用
 * 3-H5
 * 4-普通应用（非应用包中的）
 */
public class AppStore {
    public static final String TAG = "AppStore";

    public final static String APPSTORE_INSTALL_RESULT = "appStoreEvent|installResult";

    public static final String LAUNCH_REASON_K_LAUNCH_LOGIN_BACK = "kLaunchLoginBack";
    /**
     * H5类型应用 JSON KEY
     */
    public static final String JSON_KEY_H5_URL = "url";
    public static final String JSON_KEY_APP_TYPE = "appType";
    public static final String JSON_KEY_PACKAGE_ID = "packageID";
    //H5类型App
    public static final int TYPE_H5APP = 3;
    //普通应用
    public static final int TYPE_GENERALAPP = 4;
    //应用商店中应用包类型
    public static final int TYPE_WRAPAPP = 1;
    //应用商店SDK类型
    public static final int TYPE_SDKAPP = 2;
    //未知类型
    public static final int TYPE_NONE = 0;
    public static final String JSON_DEFAULT_STRING_VALUE = "";
    //安装app保存的packageId和appId
    public Map<String, String> mAppIds = new HashMap<>();

    //存储hook之前的签名
    public ArrayList<String> mBeforeHookSignInfos;

    /**
     * The JVM initializes this nested class on first use, so the instance is created on the first
     * getInstance call, and class initialization runs only once even under concurrent calls.
     */
    public static class InstanceHolder {
        public static final AppStore instance = new AppStore();
    }

    /**
     * @描述: 获取实例方法
     * @返回: AppStore
     */
    public static AppStore getInstance() {
        return InstanceHolder.instance;
    }

    public AppStore() {

    }

    /**
     * @描述:启动app
     * @参数: [context, app]
     * @返回: boolean
     */
    public boolean launchApp(Context context, String app) {
        boolean result = false;
        // Each helper re-parses the JSON string. A missing or unreadable appType is logged and
        // becomes TYPE_NONE, so nothing launches and the result is false. For example
        // {"appType":3,"url":"..."} takes the H5 branch, while {"appType":1,"packageID":"p"}
        // starts package p.
        String packageId = getString(app, JSON_KEY_PACKAGE_ID, JSON_DEFAULT_STRING_VALUE);
        int appType = getInt(app, JSON_KEY_APP_TYPE, TYPE_NONE);
        Log.i(TAG, app);
        switch (appType) {
            case TYPE_H5APP: {
                String h5Url = getString(app, JSON_KEY_H5_URL, JSON_DEFAULT_STRING_VALUE);
                result = launchH5App(context, h5Url);
                break;
            }
            // Wrapped, SDK and general apps all launch the same way, by package id.
            case TYPE_SDKAPP:
            case TYPE_WRAPAPP:
            case TYPE_GENERALAPP:
                result = launchGeneralApp(context, packageId);
                break;
            case TYPE_NONE:
            default:
                break;
        }
        return result;
    }

    /**
     * @描述: 安装app，保存当前安装的appId和packageId
     * @参数: [context, appInfo, silentInstall]
     * @返回: boolean
     */
    public boolean installApp(Context context, String appInfo, boolean silentInstall) {
        try {
            // Any of id, packageID or destinationFilePath being absent makes getString throw, so
            // false is returned before anything is stored or installed.
            JSONObject json = new JSONObject(appInfo);
            String appId = json.getString("id");
            String packageId = json.getString(JSON_KEY_PACKAGE_ID);
            String filePath = json.getString("destinationFilePath");
            // Stored before installation, so the entry remains even when ApkInstaller.install
            // reports failure.
            mAppIds.put(packageId, appId);
            return ApkInstaller.install(context, filePath, silentInstall);
        } catch (JSONException e) {
            Log.e(TAG, "installApp failed!", e);
            return false;
        }
    }

    /**
     * @描述: 获取appId和pakcageId的map
     * @参数: []
     * @返回: java.util.Map<java.lang.String,java.lang.String>
     */
    public Map<String, String> getAppIds() {
        return mAppIds;
    }

    /**
     * @描述:用于hook之后启动app，hook之前保存的签名
     * @参数: [context, packageName]
     * @返回: void
     */
    public void saveBeforeHookSignInfos(Context context, String packageName) {
        // An unknown package yields an empty list, which is still non-null and so still overrides
        // later getSignInfo lookups.
        mBeforeHookSignInfos = SignatureUtil.getSignInfos(context, packageName, "SHA256");
    }

    /**
     * @描述: 获取app的签名，已保存hook之前的签名时直接返回
     * @参数: [context, packageName]
     * @返回: java.util.ArrayList<java.lang.String>
     */
    public ArrayList<String> getSignInfo(Context context, String packageName) {
        // The stored list is returned whatever packageName is passed.
        if(mBeforeHookSignInfos != null){
            return mBeforeHookSignInfos;
        }
        return SignatureUtil.getSignInfos(context, packageName, "SHA256");
    }

    /**
     * @描述: 利用反射启动H5App
     * @参数: [context, url, param]
     * @返回: boolean
     */
    public boolean launchH5Page(Context context, String url, String param) {
        try {
            // openH5Page is called as a static method (null receiver) with context, url and param.
            // A missing class or method, or an exception thrown inside it, is caught and logged
            // and gives false.
            Class<?> wrapperClass = Class.forName("com.garsadex.atrust.browser.H5BrowserManger");
            Class[] parameterTypes = new Class[]{Context.class, String.class, String.class};
            Method method = wrapperClass.getMethod("openH5Page", parameterTypes);
            method.invoke(null, context, url, param);
        } catch (Exception e) {
            Log.e(TAG, "launch failed: " + url + ":" + param, e);
            return false;
        }
        return true;
    }

    /**
     * @描述:外部应用包H5
     * @参数: [context, url]
     * @返回: boolean
     */
    private boolean launchH5App(Context context, String url) {
        // H5 apps from the store open with an empty extra parameter.
        return launchH5Page(context, url, "");
    }

    /**
     * @描述: 启动普通应用
     * @参数: [context, packageId]
     * @返回: boolean
     */
    private boolean launchGeneralApp(Context context, String packageId) {
        try {
            Intent intent = getLaunchIntent(context, packageId);
            if (intent == null) {
                Log.w(TAG, "launchGeneralApp failed.intent is null");
                return false;
            }
            // Android starts an activity from a non-Activity context, such as an application
            // context, only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launch failed: " + packageId, e);
            return false;
        }
        return true;
    }

    /**
     * @描述: 获取启动Inent
     * @参数: [context, packageId]
     * @返回: android.content.Intent
     */
    private Intent getLaunchIntent(Context context, String packageId) {
        PackageManager pm = context.getPackageManager();
        // First asks for MAIN/LAUNCHER activities restricted to this package; when one matches,
        // the first match is pinned as an explicit component.
        Intent launchIntent = new Intent("android.intent.action.MAIN", null);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setPackage(packageId);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(launchIntent, 0);
        // Fallback when no launcher activity matches; getLaunchIntentForPackage may still return
        // null, which launchGeneralApp turns into false.
        if (resolveInfoList.isEmpty()) {
            Log.w(TAG, "queryIntentActivities ret empty.will try getLaunchIntentForPackage");
            Intent mainIntent = pm.getLaunchIntentForPackage(packageId);
            if(mainIntent == null){
                Log.w(TAG, "getLaunchIntent failed, getLaunchIntentForPackage ret null");
            }
            return mainIntent;
        }
        ResolveInfo resolveInfo = resolveInfoList.get(0);
        launchIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        return launchIntent;
    }

    /**
     * @描述: 获取json中int
     * @参数: [info, key, defaultInt]
     * @返回: int
     */
    public static int getInt(String info, String key, int defaultInt) {
        // An empty info string or a null key returns the default without parsing.
        if ((TextUtils.isEmpty(info)) || (key == null)) {
            return defaultInt;
        }
        try {
            JSONObject json = new JSONObject(info);
            return json.getInt(key);
        } catch (JSONException e) {
            Log.e(TAG, "Error,", e);
        }
        // Reached after a parse error or a missing key, both logged at ERROR.
        return defaultInt;
    }

    /**
     * @描述: 获取json中String
     * @参数: [info, key, defaultString]
     * @返回: java.lang.String
     */
    public static String getString(String info, String key, String defaultString) {
        // Only a null key is rejected here; an empty key is passed on, and the JSONObject overload
        // then returns the default.
        if ((TextUtils.isEmpty(info)) || (key == null)) {
            return defaultString;
        }
        try {
            JSONObject json = new JSONObject(info);
            return getString(json, key, defaultString);
        } catch (JSONException e) {
            Log.e(TAG, "Error,", e);
        }
        return defaultString;
    }

    /**
     * @描述: 获取json中String
     * @参数: [info, key, defaultString]
     * @返回: java.lang.String
     */
    public static String getString(JSONObject info, String key, String defaultString) {
        if ((info == null) || (TextUtils.isEmpty(key))) {
            return defaultString;
        }
        try {
            return info.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "Error,", e);
            return defaultString;
        }
    }

    /**
     * @描述: 获取json中int
     * @参数: [info, key, defaultInt]
     * @返回: int
     */
    public static int getInt(JSONObject info, String key, int defaultInt) {
        if ((info == null) || (TextUtils.isEmpty(key))) {
            return defaultInt;
        }
        try {
            return info.getInt(key);
        } catch (JSONException e) {
            Log.e(TAG, "Error,", e);
            return defaultInt;
        }
    }
}
