package com.garsadex.sdk.appstore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsadex.sdk.sso.SsoInfoManager;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.http.DownloadRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * 应用列表工具：解析服务端应用列表XML，读取已安装应用的注入标记，下载小文件
 * <p>
 * 应用列表XML：
 * <pre>
 * &lt;applist&gt;
 *   &lt;app&gt;
 *     &lt;id/&gt; &lt;name/&gt; &lt;package/&gt; &lt;type/&gt; &lt;sso_id/&gt; &lt;mark/&gt; &lt;size/&gt; &lt;md5/&gt;
 *     &lt;icon/&gt; &lt;url/&gt; &lt;h5_url/&gt; &lt;oauth2/&gt; &lt;distribute/&gt; &lt;settings/&gt; &lt;time/&gt; &lt;disable/&gt;
 *   &lt;/app&gt;
 * &lt;/applist&gt;
 * </pre>
 * 数值字段为十进制，oauth2/disable 为 0/1。
 */
public class AppListUtil {
    public static final String TAG = "AppListUtil";
    public static final String APP_TAG = "app";
    // 注入后的应用在meta-data中携带的标记(与应用列表中的mark一致)
    public static final String EASYAPP_META_MARK = "com.garsadex.easyapp.version";

    /**
     * @return 应用列表；XML为空或无法解析时返回null
     */
    public static List<AppInfo> parseXmlToAppList(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止DOCTYPE，防止外部实体注入
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList appNodes = doc.getElementsByTagName(APP_TAG);
            List<AppInfo> appList = new ArrayList<>();
            for (int i = 0; i < appNodes.getLength(); i++) {
                AppInfo info = parseAppNode(appNodes.item(i));
                if (!TextUtils.isEmpty(info.appId)) {
                    appList.add(info);
                }
            }
            return appList;
        } catch (Exception e) {
            SFLogN.error(TAG, "parseXmlToAppList failed", e);
            return null;
        }
    }

    private static AppInfo parseAppNode(Node appNode) {
        Map<String, String> values = new HashMap<>();
        NodeList children = appNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                values.put(n.getNodeName(), n.getTextContent().trim());
            }
        }

        AppInfo info = new AppInfo();
        info.appId = text(values, "id");
        info.appName = text(values, "name");
        info.pkgName = text(values, "package");
        info.appType = (int) number(values, "type");
        info.ssoId = text(values, "sso_id");
        info.appMark = text(values, "mark");
        info.appSize = text(values, "size");
        info.appMd5 = text(values, "md5").toLowerCase();
        info.iconUrl = text(values, "icon");
        info.downloadUrl = text(values, "url");
        info.h5HomeUrl = text(values, "h5_url");
        info.enableOauth2Sso = number(values, "oauth2") == 1;
        info.distributeSettings = (int) number(values, "distribute");
        info.appSettings = (int) number(values, "settings");
        info.time = number(values, "time");
        info.disable = number(values, "disable") == 1;
        info.updateAppInfo();
        return info;
    }

    private static String text(Map<String, String> values, String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    private static long number(Map<String, String> values, String name) {
        try {
            return Long.parseLong(text(values, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 把存储中的SSO信息交给SsoInfoManager
     */
    public static void updateSsoInfoList() {
        SsoInfoManager.get().notifyDataChanged(DataStorageManager.getInstance().getSSOInfo());
    }

    /**
     * @return 应用的注入标记；未安装返回null，未注入返回""
     */
    static String getAppMark(PackageManager pm, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            String mark = info.metaData == null ? null : info.metaData.getString(EASYAPP_META_MARK);
            return mark == null ? "" : mark;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 已安装的是注入过的安全应用
     */
    public static boolean isSecureApp(PackageManager pm, String pkg) {
        String mark = getAppMark(pm, pkg);
        return mark != null && !mark.isEmpty();
    }

    /**
     * 本机装有同包名但未注入的(不安全的)应用
     */
    public static boolean everInstallUnsafeApp(Context context, String pkg) {
        String mark = getAppMark(context.getPackageManager(), pkg);
        return mark != null && mark.isEmpty();
    }

    /**
     * 注入标记中的版本(如 M7.6.8R1B5)是否低于 M7.6.8R1B5；未安装或未注入返回false
     */
    public static boolean isInjectBelowM768R1B5(PackageManager pm, String pkg) {
        String mark = getAppMark(pm, pkg);
        if (TextUtils.isEmpty(mark)) {
            return false;
        }
        Matcher matcher = Pattern.compile("\\d{1,9}").matcher(mark);
        for (int part : new int[] { 7, 6, 8, 1, 5 }) {
            int value = matcher.find() ? Integer.parseInt(matcher.group()) : 0;
            if (value != part) {
                return value < part;
            }
        }
        return false;
    }

    /**
     * 应用列表中该包名的应用需要更新
     */
    public static boolean isSafeAppNeedUpdate(String pkg) {
        AppList appList = AppStore.getInstance().getAppList();
        AppList.AppListItem item = appList == null ? null : appList.getItemByPkg(pkg);
        return item != null && item.appInfo.state == 2;
    }

    /**
     * 下载文件到destPath(先写临时文件，成功后改名)
     */
    public static boolean appFileDownload(String url, String destPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        File tmpFile = new File(destPath + ".tmp");
        OutputStream os = null;
        DownloadRequest request = null;
        try {
            request = DownloadRequest.get(url);
            request.connectTimeout(30 * 1000);
            request.readTimeout(60 * 1000);
            if (!request.ok()) {
                SFLogN.warn2(TAG, "appFileDownload failed", "http code " + request.code() + ", url:" + url);
                return false;
            }
            os = new FileOutputStream(tmpFile);
            request.receive(os);
            os.close();
            os = null;
            return tmpFile.renameTo(new File(destPath));
        } catch (Exception e) {
            SFLogN.error(TAG, "appFileDownload failed, url:" + url, e);
            return false;
        } finally {
            IoUtils.closeQuietly(os);
            if (request != null) {
                request.disconnect();
            }
            tmpFile.delete();
        }
    }
}
