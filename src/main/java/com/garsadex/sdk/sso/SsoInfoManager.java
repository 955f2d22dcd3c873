/*
 * Turns SSO XML into per-application entries keyed by sso_id, putting ids that start with "h5_" in
 * one map and all others in another, and records whether usable SSO data exists. The constructor
 * seeds the maps from DataStorageManager. Afterwards notifyDataChanged re-parses when the XML
 * string changes, replaces the AuthInfo snapshot when the native credentials differ, and then
 * sends the SSO-info-updated broadcast. Accessors synchronize on the singleton, and parsing runs
 * only from the constructor or from the synchronized notifyDataChanged.
 */
package com.garsadex.sdk.sso;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.IGeneral;
import com.garsadex.sdk.utils.SFLogN;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***
 * 应用SSO和二次认证模块
 * <p>
 * 功能：
 * <ol>
 * <li>从数据存储里读取SSO信息</li>
 * <li>为组件应用提供相关SSO信息</li>
 * <li>从引擎回调里读取并缓存最新的SSO信息</li>
 * <li>判断是否已有SSO信息</li>
 * </ol>
 * </p>
 */
public final class SsoInfoManager {
    public static final String APP_TAG = "app";

    public static final String SSO_TAG = "sso";

    public static final String SSO_ID_TAG = "sso_id";

    public static final String SSO_INFO_TAG = "sso_info";

    public static final String H5_SSO_ID_PREFIX = "h5_";

    public static final String TAG = "SsoInfoManager";

    /**
     * Cleared in place on each parse, so this same map object is kept for the manager's whole
     * lifetime.
     */
    public final HashMap<String, String> mSAppSsoInfos;

    /**
     * Replaced by a new map on each parse, so a map returned earlier by getSsoInfoForH5Apps keeps
     * its old entries.
     */
    public HashMap<String, String> mH5AppSsoInfos;

    public boolean mShouldFetchSsoInfo = true;

    /**
     * True only when the last XML was non-empty, contained an sso element and parsed without an
     * exception, even if it held no app entries.
     */
    public boolean mHasSsoInfo = false;

    public AuthInfo currentAuthInfo;

    /**
     * Never null: it starts as "" and a null update is stored as "".
     */
    public String currentSSOInfo;

    public final DataStorageManager mDataManager;

    /**
     * 解析SSO XML文件
     * <p>
     * sso_id以h5_开头的判定为h5组件，否则直接以sso_id为键放到map
     *
     * @param ssoInfoXml
     */
    private void parseSsoInfo(String ssoInfoXml) {
        mHasSsoInfo = !TextUtils.isEmpty(ssoInfoXml);
        mSAppSsoInfos.clear();
        mH5AppSsoInfos = new HashMap<>();

        if (!mHasSsoInfo) {
            return;
        }

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止DOCTYPE，防止外部实体注入
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时继续使用默认配置
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(new ByteArrayInputStream(ssoInfoXml.getBytes(IGeneral.CHARSET_UTF8)));
            NodeList ssoItemList = doc.getElementsByTagName(SSO_TAG);
            if (ssoItemList == null || ssoItemList.getLength() <= 0) {
                mHasSsoInfo = false;
                return;
            }
            // Only the first sso element is read, and only its direct children named app are
            // parsed; for example, <r><sso><app>…</app></sso></r> yields one app entry.
            NodeList appList = ssoItemList.item(0).getChildNodes();
            int len = appList.getLength();

            for (int i = 0; i < len; ++i) {

                Node appNode = appList.item(i);
                String appNodeName = appNode.getNodeName();

                if (!APP_TAG.equals(appNodeName)) {
                    continue;
                }
                parseAppNode(appNode);

            }

        } catch (Exception e) {
            // Entries put before the exception stay in the maps while the flag turns false.
            SFLogN.error(TAG, "parseSsoInfo failed", e);
            mHasSsoInfo = false;
        }

    }

    private void parseAppNode(Node appNode) {// 只有当ssoId不为空时才put
        NodeList list = appNode.getChildNodes();
        int len = list.getLength();
        String ssoId = null;
        String ssoInfo = null;
        for (int i = 0; i < len; i++) {
            Node n = list.item(i);
            String nName = n.getNodeName();

            if (!SSO_ID_TAG.equals(nName) && !SSO_INFO_TAG.equals(nName)) {
                continue;
            }
            if (SSO_ID_TAG.equals(nName)) {
                ssoId = n.getTextContent();
            } else {
                ssoInfo = n.getTextContent();
            }
        }
        if (TextUtils.isEmpty(ssoId)) {
            return;
        }
        // Example: sso_id "h5_mail" goes to the H5 map and "mail" goes to the other; a missing
        // sso_info is stored as a null value, and a repeated sso_id overwrites the earlier entry.
        if (ssoId.startsWith(H5_SSO_ID_PREFIX)) {
            mH5AppSsoInfos.put(ssoId, ssoInfo);
        } else {
            mSAppSsoInfos.put(ssoId, ssoInfo);
        }
    }

    /**
     * Always returns a one-entry map, with a null value when ssoId is unknown.
     */
    public synchronized HashMap<String, String> getSsoInfoForApp(String ssoId) {
        String info = mSAppSsoInfos.get(ssoId);

        HashMap<String, String> infos = new HashMap<>(1);
        infos.put(ssoId, info);
        return infos;
    }

    public synchronized HashMap<String, String> getSsoInfoForH5Apps() {
        return mH5AppSsoInfos;
    }

    public synchronized boolean hasSsoInfo() {
        return mHasSsoInfo;
    }

    public synchronized void markShouldFetchSsoInfo(boolean newState) {
        mShouldFetchSsoInfo = newState;
    }

    public synchronized void notifyDataChanged(String newSsoInfo) {
        // Skips all work, including the broadcast, only when the XML is unchanged and the native
        // credentials still equal currentAuthInfo; the first call compares against the empty
        // placeholder set in the constructor.
        if (currentSSOInfo.equals(newSsoInfo) && !currentAuthInfo.needUpdate()) {
            return;
        }
        if (!currentSSOInfo.equals(newSsoInfo)) {
            currentSSOInfo = newSsoInfo == null ? "" : newSsoInfo;
            SFLogN.debug(TAG, "ssoInfo changed\n" + newSsoInfo);
            parseSsoInfo(newSsoInfo);
        }
        if (currentAuthInfo.needUpdate()) {
            currentAuthInfo = AuthInfo.create();
            SFLogN.debug(TAG, "AuthInfo changed\n");
        }

        Intent intent = new Intent("com.garsadex.action.ACTION_SSO_INFO_UPDATED");

        GarsadexCore.getContext().sendBroadcast(intent);

    }

    public synchronized boolean shouldFetchSsoInfo() {
        return mShouldFetchSsoInfo;
    }

    public static SsoInfoManager get() {
        return InstanceHolder.INSTANCE;

    }

    public static final class InstanceHolder {
        public static final SsoInfoManager INSTANCE = new SsoInfoManager();

    }

    private SsoInfoManager() {
        mSAppSsoInfos = new HashMap<>();

        currentSSOInfo = "";
        currentAuthInfo = new AuthInfo("", "", "");
        mDataManager = DataStorageManager.getInstance();

        // getAppSsoInfo returns an empty string, so the manager starts with empty maps and
        // hasSsoInfo false until notifyDataChanged supplies XML.
        String info = mDataManager.getAppSsoInfo();
        parseSsoInfo(info);

    }

}
