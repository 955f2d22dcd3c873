/*
 * Classifies Intents and packages for share control: isRestrictedIntent exempts a fixed list of
 * system flows, isBlockedIntent flags categories such as SMS, dialing and contacts, and the
 * share-in and share-out checks consult package sets plus the mode bitmask. The constructor builds
 * trustedPackages, allowedPackages and systemWhitelist; updateConfig later replaces mode and
 * rebuilds allowedPackages. Bits 1 and 4 govern sharing out and bits 2 and 8 sharing in, with 4
 * and 8 applied to packages isSecureWhiteApp accepts.
 */
package com.garsadex.sandbox.business.share;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.garsadex.sandbox.storage.SandboxSettings;
import com.garsadex.sandbox.log.Logger;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.isolate.IsolateEventChecker;
import com.garsadex.sandbox.common.utils.PackageUtils;
import com.garsadex.sandbox.config.ShareConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareRouter {
    public final Context context;
    public final PackageManager packageManager;
    public final String myPackageName;
    /**
     * Re-added to allowedPackages by the constructor and by every updateConfig, so they survive
     * config changes.
     */
    public Set<String> trustedPackages = new HashSet<String>();
    /**
     * Outbound whitelist; the constructor copies the caller's set into a new one, and a null
     * argument throws NullPointerException.
     */
    public Set<String> allowedPackages;
    // 分享入方向检查时直接放行的系统白名单
    public final Set<String> systemWhitelist;

    /**
     * When both bits of a pair are set (1 and 4, or 2 and 8), every other package passes the
     * matching direction check.
     */
    public int mode = 0;

    /**
     * Null when VpnService.prepare reports consent already granted or throws; isRestrictedIntent
     * retries while it is null.
     */
    public Intent vpnPrepareIntent;

    public Intent projectionIntent = null;

    /**
     * Null until updateConfig runs; isSecureWhiteApp then skips the config list.
     */
    public ShareConfig shareConfig;

    public ShareRouter(Context context, int mode, Set<String> allowedPackages) {
        this.context = context;
        this.mode = mode;
        this.packageManager = context.getPackageManager();
        this.myPackageName = context.getPackageName();
        this.allowedPackages = new HashSet<String>();

        systemWhitelist = new HashSet<String>(8);


        // 获取默认的系统设置app
        String settingsApp = getSettingsPackage();
        if(settingsApp != null)
            trustedPackages.add(settingsApp);

        String launcherPackage = getHomePackage();
        if(launcherPackage != null)
            trustedPackages.add(launcherPackage);

        trustedPackages.add("com.garsadex.vpn.client.awork.std");
        trustedPackages.add("com.garsadex.vpn.client.awork");

        this.allowedPackages.addAll(trustedPackages);
        this.allowedPackages.addAll(allowedPackages);

        systemWhitelist.add("com.garsadex.vpn.client.awork.std");
        systemWhitelist.add("com.garsadex.vpn.client.awork");
        systemWhitelist.add("com.garsadex.vpn.client.phone");
        systemWhitelist.add("com.garsadex.vpn.client.tablet");
        systemWhitelist.add("com.android.systemui");
        if(settingsApp != null)
            systemWhitelist.add(settingsApp);

        // 小米安全中心
        systemWhitelist.add("com.miui.securitycenter");


        try {
            // Exceptions are swallowed here; isRestrictedIntent tries again later.
            vpnPrepareIntent = VpnService.prepare(context);
        } catch (Exception e) {
        }
    }

    /**
     * SEND matches on SMS extras or an explicit com.android.mms package, and a component is
     * examined only when the package is empty. SENDTO and SEND_MULTIPLE match on an SMS scheme,
     * SMS extras, or type text/plain or mms-sms. VIEW matches on the scheme, the extras or the
     * mms-sms type only, so text/plain counts for SENDTO but not for VIEW.
     */
    private boolean isSmsIntent(Intent intent) {
        String act = intent.getAction();
        Bundle extras = intent.getExtras();
        Uri data = intent.getData();
        boolean matched = false;

        if ("android.intent.action.SEND".equals(act)) {
            if (this.hasSmsExtras(extras)) {
                return true;
            } else {
                String pkg = intent.getPackage();
                ComponentName component = intent.getComponent();
                if (!TextUtils.isEmpty(pkg)) {
                    if (pkg.equalsIgnoreCase("com.android.mms")) {
                        return true;
                    }
                } else if (component != null) {
                    String componentPackage = component.getPackageName();
                    if (!TextUtils.isEmpty(componentPackage) && componentPackage.equalsIgnoreCase("com.android.mms")) {
                        return true;
                    }
                }
            }
        }

        // A SEND that did not match above falls through both branches and returns false.
        if (!"android.intent.action.SENDTO".equals(act) && !"android.intent.action.SEND_MULTIPLE".equals(act)) {
            if ("android.intent.action.VIEW".equals(act)) {
                if (this.hasSmsScheme(data)) {
                    return true;
                }

                if (this.hasSmsExtras(extras)) {
                    return true;
                }

                if ("vnd.android-dir/mms-sms".equalsIgnoreCase(intent.getType())) {
                    return true;
                }
            }

        } else {
            if (this.hasSmsScheme(data)) {
                return true;
            }

            if (this.hasSmsExtras(extras)) {
                return true;
            }

            if ("text/plain".equalsIgnoreCase(intent.getType()) || "vnd.android-dir/mms-sms".equalsIgnoreCase(intent.getType())) {
                matched = true;
            }

            return matched;
        }
        return false;
    }

    /**
     * DIAL and CALL always match; VIEW matches only with a tel data scheme, case ignored.
     */
    private boolean isDialIntent(Intent intent) {
        String act = intent.getAction();
        if (!"android.intent.action.DIAL".equals(act) && !"android.intent.action.CALL".equals(act)) {
            if ("android.intent.action.VIEW".equals(act)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    return "tel".equalsIgnoreCase(uri.getScheme());
                }
            }

            return false;
        }
        return true;
    }

    private boolean isAlarmIntent(Intent intent) {
        String act = intent.getAction();
        // SET_TIMER counts only on API 19 and above, while SET_ALARM counts on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "android.intent.action.SET_TIMER".equals(act)) {
            return true;
        }
        return "android.intent.action.SET_ALARM".equals(act);
    }

    private boolean isSearchIntent(Intent intent) {
        String act = intent.getAction();
        return "android.intent.action.WEB_SEARCH".equals(act) || "android.intent.action.SEARCH".equals(act);
    }

    /**
     * Requires non-null data and an explicit APK MIME type, so a VIEW of an .apk with no type set
     * returns false.
     */
    private boolean isApkInstallIntent(Intent intent) {
        String act = intent.getAction();
        Uri data = intent.getData();

        if(data == null) return false;

        if("android.intent.action.VIEW".equals(act) || "android.intent.action.INSTALL_PACKAGE".equals(act)) {
            String mimeType = intent.getType();
            Logger.info("ShareRestriction", "MIME type of this Intent: " + mimeType);
            if("application/vnd.android.package-archive".equalsIgnoreCase(mimeType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only VIEW with a market scheme matches; an http store link does not.
     */
    private boolean isMarketIntent(Intent intent) {
        String act = intent.getAction();
        Uri data = intent.getData();

        if(data == null) return false;

        if("android.intent.action.VIEW".equals(act)) {
            String scheme = data.getScheme();
            Logger.info("ShareRestriction", "Scheme of this URI: " + scheme);
            return "market".equalsIgnoreCase(scheme);
        }

        return false;
    }

    private boolean isUninstallIntent(Intent intent) {
        String act = intent.getAction();
        Uri data = intent.getData();

        if(data == null) return false;

        if("android.intent.action.DELETE".equals(act)) {
            String scheme = data.getScheme();
            if (scheme != null && scheme.equalsIgnoreCase("package"))
                return true;
        }

        return false;
    }

    /**
     * An INSERT matches through the events URI or event type only while PackageUtils.isUsable
     * accepts the own package name.
     */
    private boolean isCalendarInsertIntent(Intent intent) {
        String act = intent.getAction();
        if ("android.intent.action.INSERT".equals(act)) {
            if (!PackageUtils.isUsable(myPackageName)) {
                return false;
            }

            if (CalendarContract.Events.CONTENT_URI.equals(intent.getData())) {
                return true;
            }

            return "vnd.android.cursor.dir/event".equalsIgnoreCase(intent.getType());
        }
        return false;
    }

    /**
     * The contact type is compared case-sensitively, and a data URI matches if its string contains
     * the contacts authority anywhere.
     */
    private boolean isContactIntent(Intent intent) {
        String act = intent.getAction();
        if ("android.intent.action.PICK".equals(act) || "android.intent.action.INSERT".equals(act) || "android.intent.action.EDIT".equals(act)) {

            if ("vnd.android.cursor.dir/contact".equals(intent.getType())) {
                return true;
            }

            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }

            String uriString = uri.toString();
            if (uriString.contains("com.android.contacts")) {
                return true;
            }

        }

        return false;
    }

    private boolean isSettingsIntent(Intent intent) {
        String act = intent.getAction();
        return "android.settings.SETTINGS".equals(act);
    }

    private boolean isKeyChainIntent(Intent intent) {
        String act = intent.getAction();
        return "com.android.keychain.CHOOSER".equals(act);
    }

    private boolean isDomainFileIntent(Intent intent) {
        // GET_CONTENT is blocked only while domain files are enabled.
        if (!CryptoFilesManager.getInstance().isEnableDomainFile()) {
            return false;
        }

        String act = intent.getAction();
        return "android.intent.action.GET_CONTENT".equals(act);
    }

    /**
     * 解析全局设置的默认程序
     *
     * @param intent
     * @return package name
     */
    private String resolveDefaultPackage(Intent intent) {
        // Only the first MATCH_DEFAULT_ONLY result is used, so with several candidates the pick
        // follows the order PackageManager returns; an empty result gives null.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resolves.isEmpty())
            return null;

        return resolves.get(0).activityInfo.packageName;
    }

    /**
     * A null config throws NullPointerException. The caller list given to the constructor is
     * dropped here, and only trusted packages plus the config's share-to list remain.
     */
    public void updateConfig(ShareConfig config) {
        Logger.info("ShareRestriction", "updateShareCofnig");
        this.shareConfig = config;
        this.mode = config.getMode();
        allowedPackages.clear();
        allowedPackages.addAll(trustedPackages);
        allowedPackages.addAll(shareConfig.getAllowShareToPackages());
    }

    public boolean isDocumentTreeIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(action)) {
            return true;
        }

        if ("android.os.storage.action.OPEN_EXTERNAL_DIRECTORY".equals(action)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true unless an exemption applies, checked in order: null, a null action on Xiaomi,
     * the email image marker, the secure mail actions, permission requests, the Huawei button
     * action, package install, home launch, and the VPN or screen-capture consent screens.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isRestrictedIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        String act = intent.getAction();

        // On other brands a null action continues and usually ends up restricted.
        if(act == null && Build.BRAND.toLowerCase().equals("xiaomi")){
            return false;
        }

        // 邮件打开图片时不做限制
        if (!TextUtils.isEmpty(myPackageName)) {
            Bundle bundle = intent.getExtras();
            // The marker counts only when the extra's value equals its own key, spelled exactly as
            // written.
            if (bundle != null && "securityEamilOpenImage".equals(bundle.getString("securityEamilOpenImage"))) {
                return false;
            }

            // 安全邮件的启动及应用详情设置不做限制
            if ("com.securemail".equals(myPackageName) && !TextUtils.isEmpty(act)) {
                if ("email_startup_action".equals(act) || "android.settings.APPLICATION_DETAILS_SETTINGS".equals(act)) {
                    return false;
                }
            }
        } else {
            Logger.info("ShareRestriction", "mMyPackageName is null");
        }

        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(act)) {
            return false;
        } else if ("com.huawei.intent.action.HwChangeButton".equals(act)) {
            // 华为按键变更
            return false;
        } else if ("android.intent.action.INSTALL_PACKAGE".equals(act)) {
            return false;
        }

        Set<String> cs = intent.getCategories();
        if ("android.intent.action.MAIN".equals(act) && cs != null && cs.contains("android.intent.category.HOME")) {
            // 启动桌面的Intent
            return false;
        }

        // VPN相关处理

        if (vpnPrepareIntent == null) {
            try {
                vpnPrepareIntent = VpnService.prepare(context);
            } catch (Exception e) {
            }
        }
        if (vpnPrepareIntent != null) {
            ComponentName vpnComponent = vpnPrepareIntent.getComponent();
            // Exempt either by an exact component match or when filterEquals finds the same
            // action, data, type, class, package and categories.
            if (vpnComponent != null && vpnComponent.equals(intent.getComponent())) {
                // VPN授权界面不受限制
                return false;
            }

            if (vpnPrepareIntent.filterEquals(intent)) {
                return false;
            }
        }

        // Android 版本>=5.0的投屏权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (projectionIntent == null) {
                try {
                    // A failure leaves the value null, so the next call tries again.
                    projectionIntent = ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
                } catch (Exception e) {
                    projectionIntent = null;
                }
            }
            if (projectionIntent != null) {
                ComponentName projectionName = projectionIntent.getComponent();
                if (projectionName != null && projectionName.equals(intent.getComponent())) {
                    return false;
                }

                if (projectionIntent.filterEquals(intent)) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * The first matching check decides. For example, a VIEW with the APK type and market-scheme
     * data returns false, because the install check runs before the market check.
     */
    public boolean isBlockedIntent(Intent intent) {
        if (intent == null)
            return false;

        // 短信处理
        if (isSmsIntent(intent)) {
            return true;
        }

        // 拨号处理
        if (isDialIntent(intent)) {
            return true;
        }

        // 设置闹钟、计时器
        if (isAlarmIntent(intent)) {
            return true;
        }

        // 全局搜索
        if (isSearchIntent(intent)) {
            return true;
        }

        // APP安装不做拦截
        if (isApkInstallIntent(intent)) {
            return false;
        }

        // APP卸载
        if (isUninstallIntent(intent)) {
            return true;
        }

        // Google Play
        if (isMarketIntent(intent)) {
            return true;
        }

        // 手机日历
        if (isCalendarInsertIntent(intent)) {
            return true;
        }

        // 联系人
        if (isContactIntent(intent)) {
            return true;
        }

        // 系统设置
        if (isSettingsIntent(intent)) {
            return true;
        }

        // 钥匙串证书选择
        if (isKeyChainIntent(intent)) {
            return true;
        }

        // 域文件开启时的文件选择
        if (isDomainFileIntent(intent)) {
            return true;
        }

        return false;
    }

    private boolean isSystemApp(String pkgName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            // An unknown package counts as non-system.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String getHomePackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return resolveDefaultPackage(intent);
    }

    /**
     * 需要做分享限制的Intent：受限且不是启动器入口
     */
    public boolean shouldHandle(Intent intent) {
        // A MAIN launcher entry is never handled, even when restricted.
        return isRestrictedIntent(intent) && isNonLauncherIntent(intent);
    }

    public boolean isNonLauncherIntent(Intent intent) {
        if(intent == null)
            return false;

        String act = intent.getAction();
        Set<String> cs = intent.getCategories();
        // Everything except MAIN with LAUNCHER or INFO is non-launcher, so MAIN with HOME returns
        // true.
        if(!Intent.ACTION_MAIN.equals(act) || cs == null ||
                (!cs.contains(Intent.CATEGORY_LAUNCHER) && !cs.contains(Intent.CATEGORY_INFO)))
            return true;
        else
            return false;
    }

    /**
     * 检查目标App是否允许自己向其发起分享，允许返回true
     *
     * @param packageName
     * @return
     */
    public boolean isAllowedToShareIn(String packageName) {
        // An empty name or the app's own package is always allowed. With mode 2 an ordinary
        // package passes but a secure white app is denied, since that case reads bit 8 instead.
        if(!TextUtils.isEmpty(packageName) && !myPackageName.equals(packageName)) {

            // 两项均开启时不做限制
            if((mode & 2) != 0 && (mode & 8) != 0)
                return true;

            // 系统白名单
            if(systemWhitelist.contains(packageName))
                return true;

            // 沙箱被分享机制
            if(isSecureWhiteApp(packageName)) {
                return (mode & 8) != 0;
            }

            return (mode & 2) != 0;
        }

        return true;
    }

    /**
     * 检查当前App是否允许向其他App发起分享
     *
     * @param packageName
     * @param allowSystemApp 是否允许系统App
     * @return
     */
    public boolean isAllowedToShareOut(String packageName, boolean allowSystemApp) {
        // The allowedPackages and system-app checks run before the isolation check, so a package
        // in allowedPackages passes even under an isolation event. With mode 4, a white app passes
        // unless isolated, and any other package fails unless it is listed or is a system app with
        // allowSystemApp set.
        if(!myPackageName.equals(packageName)) {

            // 两项均开启时不做限制
            if((mode & 1) != 0 && (mode & 4) != 0)
                return true;

            // 允许分享的白名单
            if(allowedPackages.contains(packageName))
                return true;

            // 系统App
            if(allowSystemApp && isSystemApp(packageName))
                return true;

            // EMM白名单
            if(isSecureWhiteApp(packageName)) {

                // 命中隔离事件时禁止分享
                if (IsolateEventChecker.needIsolateForEvent(IsolateEventChecker.IsolateEvent.ISOLATE_EVENT_SHARE_OUT, packageName))
                    return false;

                return (mode & 4) != 0;
            }

            return (mode & 1) != 0;
        }else {
            return true;
        }
    }

    private boolean hasSmsExtras(Bundle bundle) {
        // Any one of the three keys being non-null is enough; a null bundle gives false.
        return bundle == null ? false :
                bundle.get("sms_body") != null ||
                        bundle.get("address") != null ||
                        bundle.get("subject") != null;
    }

    private boolean hasSmsScheme(Uri uri) {
        // A null URI or null scheme gives false; otherwise the scheme is compared without case
        // against sms, smsto, mms and mmsto.
        return uri == null ? false : (uri.getScheme() == null ? false : uri.getScheme().equalsIgnoreCase("sms") ||
                uri.getScheme().equalsIgnoreCase("smsto") ||
                uri.getScheme().equalsIgnoreCase("mms") ||
                uri.getScheme().equalsIgnoreCase("mmsto"));
    }

    private String getSettingsPackage() {
        return resolveDefaultPackage(new Intent("android.settings.SETTINGS"));
    }

    /**
     * The config's share-from list is checked first, then the EMM list, which matches either the
     * package name or the value SandboxSettings.resolvePath returns for it. Null lists are
     * skipped.
     */
    private boolean isSecureWhiteApp(String packageName) {
        if (null != shareConfig) {
            Set<String> whiteLists = shareConfig.getAllowShareFromPackages();
            if (null != whiteLists && whiteLists.contains(packageName)) {
                return true;
            }
        }

        ArrayList<String> whiteAppList = ConfigManager.getEmmWhiteAppList();
        if (null == whiteAppList) {
            return false;
        }

        Logger.info("ShareRestriction", "whiteAppList size :" + whiteAppList.size());
        String appId = SandboxSettings.getInstance().resolvePath(packageName);
        Logger.debug("ShareRestriction", "packageName: " + packageName
                + ", appId: " + appId);
        if (whiteAppList.contains(appId)
                || whiteAppList.contains(packageName)) {
            Logger.info("ShareRestriction", "isSecureApp---" + packageName);
            return true;
        }
        return false;
    }
}
