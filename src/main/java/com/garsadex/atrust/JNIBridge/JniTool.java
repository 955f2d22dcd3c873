/*
 * Static helpers that report device, package and network facts as plain strings or ints:
 * semicolon-joined IP and DNS lists, a JSON record for an installed app, and codes for network
 * type. Most of them read the process-wide sContext, so setContext has to run before they are
 * used, and it keeps only the first context it receives. The singleton instance acts as a
 * NetworkMonitor listener and passes each connectivity or nameserver change to the two native
 * callbacks. getIps and getDnsServer collect addresses from every non-VPN network, and
 * getClientIps and getDnsList flatten those results into strings.
 */
package com.garsadex.atrust.JNIBridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.atrust.SdpLog.Log;
import com.garsadex.atrust.appStore.AppStore;
import com.garsadex.sdk.NetworkHelper;
import com.garsadex.atrust.networkmonitor.NetworkMonitor;
import com.garsadex.sdk.device.StoreInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JniTool implements NetworkMonitor.NetworkListener {
    public static final String TAG = "JniTool.java";
    public static final String OPTION_SUCCESS = "success";
    public static final String OPTION_FAILED = "failed";
    /**
     * Manifest meta-data key read in getAppInstalledInfo to fill the appMark field, or "" when the
     * key is absent.
     */
    public static final String EASYAPP_META_MARK = "com.garsadex.easyapp.version";
    @SuppressLint("StaticFieldLeak")
    public static Context sContext;
    /**
     * These three are written together by setAppInfo and joined by getATrustClientVersion.
     */
    public static String sVersionName;
    public static String sBuildShortTime;
    public static String sVcsShortHash;

    /**
     * The ordinal is written as the JSON "code" field, so SUCCESS is 0 and FAILED is 1. Reordering
     * the constants changes those values.
     */
    public enum JniExecRes {
        SUCCESS,
        FAILED,
    }

    /**
     * The holder class is initialised on first access, which the JVM class-init rules make lazy
     * and single-instance.
     */
    public static JniTool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Takes 1 when connectivity is lost and 0 when it is present. See onNetworkChanged.
     */
    public static native void native_onNetworkChanged(int isNetworkLost);
    public static native void native_onNameserverChanged();

    public static String openApp(String packageName) {
        return "";
    }

    /**
     * Hands the request to AppStore with the flag false and returns "" whatever AppStore does.
     */
    public static String installApp(String packageName) {
        AppStore.getInstance().installApp(sContext, packageName, false);
        return "";
    }

    public static String unInstallApp(String packageName) {
        return "";
    }

    /**
     * Builds {"code","data","message"}. For a missing package the result is code 1, message
     * "failed", isInstall false, versionCode 0, and empty versionName, appMark and signInfo. An
     * empty name returns "" with no JSON at all.
     */
    public static String getAppInstalledInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "getAppInstalledInfo failed!The packageName can't be null!");
            return "";
        }
        boolean isSucceed = false;
        PackageManager pm = sContext.getPackageManager();
        ApplicationInfo targetInfo = null;
        int versionCode = 0;
        String versionName = "";
        ArrayList<String> sigs = new ArrayList<>();
        JniExecRes res = JniExecRes.SUCCESS;
        String errMsg = OPTION_SUCCESS;
        String appMark = "";
        try {
            // GET_META_DATA is needed so that applicationInfo.metaData is filled in for the
            // appMark lookup further down.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
            targetInfo = packageInfo.applicationInfo;
            isSucceed = true;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.w(TAG, "There is no app that packageName is " + packageName, e);
        }

        if (null == targetInfo) {
            res = JniExecRes.FAILED;
            errMsg = OPTION_FAILED;
        } else {
            //签名信息
            sigs = AppStore.getInstance().getSignInfo(sContext, packageName);
            // An empty signature list is only logged. The result still reports SUCCESS with an
            // empty signInfo array.
            if (sigs.isEmpty()) {
                Log.e(TAG, "isCurrentVpnAppInternal failed", "getPubKeyInfo return empty,pkg:" + packageName);
            }
            //app mark
            if (targetInfo.metaData != null) {
                String mark = targetInfo.metaData.getString(EASYAPP_META_MARK);
                appMark = mark == null ? "" : mark;
            }
        }

        JSONObject joRes = new JSONObject();
        JSONObject joContent = new JSONObject();
        // Built outside the try so the failure path still serialises its empty list as [].
        JSONArray jaSigs = new JSONArray(sigs);
        try {
            joContent.put("signInfo", jaSigs);
            joContent.put("isInstall", isSucceed);
            joContent.put("versionCode", versionCode);
            joContent.put("versionName", versionName);
            joContent.put("appMark", appMark);
            joRes.put("code", res.ordinal());
            joRes.put("data", joContent);
            joRes.put("message", errMsg);
        } catch (JSONException e) {
            Log.w(TAG, "generate app info failed!", e);
        }

        return joRes.toString();
    }

    public static String getClientIps() {
        List<LinkAddress> linkAddresses = getIps(sContext);
        StringBuilder sb = new StringBuilder();
        for (LinkAddress linkAddress : linkAddresses) {
            String ip = linkAddress.getAddress().getHostAddress();
            if (!TextUtils.isEmpty(ip)) {
                sb.append(";").append(ip);
            }
        }
        // Every append starts with ';', so removing the first one strips only the leading
        // separator. ';' has no special meaning in a regex.
        sb = new StringBuilder(sb.toString().replaceFirst(";", ""));
        Log.i(TAG, "getClientIps From Java:" + sb);
        return sb.toString();
    }

    /**
     * Walks every network, skips the ones that are not connected or are of VPN type, and gathers
     * their link addresses. Because the list lives outside the try, an exception part-way returns
     * the addresses collected up to that point.
     */
    public static List<LinkAddress> getIps(Context context) {
        List<LinkAddress> localAddress = new LinkedList<>();
        try {
            Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT + " get LinkAddresses from LinkProperties");
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = cm == null ? null : cm.getAllNetworks();

            if (networks == null) {
                return localAddress;
            }

            for (Network network : networks) {
                // A null NetworkInfo throws here, and the Throwable catch stops the loop with
                // partial results.
                NetworkInfo ni = cm.getNetworkInfo(network);
                String name = ni.getTypeName();
                if (!ni.isConnected() || ni.getType() == ConnectivityManager.TYPE_VPN) {
                    continue;
                }
                Log.i(TAG, "networkInfo.getTypeName=" + name);
                LinkProperties lp = cm.getLinkProperties(network);
                if (lp != null) {
                    localAddress.addAll(lp.getLinkAddresses());
                }
            }

            // Both exits return the same list. This branch only adds a log line.
            if (localAddress.size() > 0) {
                Log.i(TAG, "getIps:" + localAddress);
                return localAddress;
            }
        } catch (Throwable exception) {
            Log.e(TAG, "Exception in getIps", exception);
        }

        return localAddress;
    }

    public static String getGateway() {
        return NetworkHelper.getGatewayIP(sContext);
    }

    /**
     * Same ';' joining as getClientIps, but it drops addresses starting with "0.", such as
     * 0.0.0.0.
     */
    public static String getDnsList() {
        Set<InetAddress> dns = getDnsServer(sContext);
        StringBuilder sb = new StringBuilder();
        for (InetAddress inetAddress : dns) {
            String ip = inetAddress.getHostAddress();
            //这里只过滤了为空和0.开头的ip
            if (!TextUtils.isEmpty(ip) && !ip.startsWith("0.")) {
                sb.append(";").append(ip);
            }
        }

        sb = new StringBuilder(sb.toString().replaceFirst(";", ""));
        Log.i(TAG, "getDnsServerFromJava getDnsServer=" + sb);
        return sb.toString();
    }

    /**
     * Turns the platform type into this code's numbering: Wi-Fi 0, mobile 1, SUPL 2, MMS 3, and
     * any other value 255.
     */
    public static int getNetworkType() {
        int androidVersionNetworkType = NetworkHelper.getNetworkType(sContext);
        switch (androidVersionNetworkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return 2;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                return 3;
            case ConnectivityManager.TYPE_WIFI:
                return 0;
            default:
                return 255;
        }
    }

    /**
     * Collects DNS servers from non-VPN networks that have internet capability, are not suspended,
     * and use one of the four transports also tested by isNetworkCapabilitiesValid. The HashSet
     * keeps a server only once when two networks share it.
     */
    public static Set<InetAddress> getDnsServer(Context context) {
        Set<InetAddress> dns = new HashSet<>();
        try {
            Log.i(TAG, "Build.VERSION.SDK_INT =" + Build.VERSION.SDK_INT + " getdnsserver from LinkProperties");
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = null;
            if (connMgr != null) {
                networks = connMgr.getAllNetworks();
            }

            if (networks == null) {
                return dns;
            }

            for (Network network : networks) {
                // Networks with no capabilities object are skipped instead of failing the loop.
                NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    continue;
                }
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                )) {
                        LinkProperties lp = connMgr.getLinkProperties(network);

                        Log.i(TAG, "getDnsServer connected network:" + networkCapabilities);
                        Log.i(TAG, "getDnsServer linkProperties:" + lp);
                        if (lp != null) {
                            dns.addAll(lp.getDnsServers());
                        }
                    }
                }

            // As in getIps, both exits return the same set, and an exception returns whatever was
            // gathered.
            if (dns.size() > 0) {
                Log.i(TAG, "getDnsServer " + dns);
                return dns;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in getDnsServer", e);
        }

        return dns;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads ro.product.cpu.abi through getprop and maps it by substring in this order. "x86_64"
     * therefore becomes "x86". A failed exec, a null line (its NPE is caught) or an unmatched
     * value leaves "armeabi".
     */
    public static String getOsArch() {
        String curCpuAbi = "armeabi";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String cpuAbi = reader.readLine();
            if (cpuAbi.contains("x86")) {
                curCpuAbi = "x86";
            } else if (cpuAbi.contains("armeabi-v7a")) {
                curCpuAbi = "armeabi-v7a";
            } else if (cpuAbi.contains("arm64-v8a")) {
                curCpuAbi = "arm64-v8a";
            }
        } catch (Exception e) {
            //do nothing
        } finally {
            // The child process is destroyed on every path, including failures.
            if (process != null) {
                process.destroy();
            }
        }
        return curCpuAbi;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * The first call wins, and later calls are ignored even when they pass a different context.
     * The application context is preferred so no short-lived component is kept in the static
     * field. A null context on the first call throws.
     */
    public static void setContext(Context context) {
        Log.i(TAG, "setContext " + context);
        if (sContext != null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getAndroidExternalDirPath() {
        if (sContext == null) {
            Log.e(TAG, "getAndroidExternalDirPath context is null");
            return "";
        }
        // getExternalFilesDir can return null, for example when external storage is unavailable,
        // and that is reported as "".
        File dir = sContext.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static String getAndroidDirPath() {
        return sContext.getFilesDir().getAbsolutePath();
    }

    public static void setAppInfo(String versionName, String buildShortTime, String vcsShortHash) {
        sVersionName = versionName;
        sBuildShortTime = buildShortTime;
        sVcsShortHash = vcsShortHash;
    }

    /**
     * For example, "3.2", "1234" and "ab12cd" give "3.2.1234-ab12cd". Fields not yet set by
     * setAppInfo print as "null".
     */
    public static String getATrustClientVersion() {
        return String.format("%s.%s-%s", sVersionName, sBuildShortTime, sVcsShortHash);
    }

    /**
     * Looks only at the active network, unlike getIps and getDnsServer, which scan all networks.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.e(TAG, "isNetworkAvailable called, getSystemService CONNECTIVITY_SERVICE ret null");
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    public static String getImei() {
        String deviceId = "";
        try {
            // The permission is checked for this process's own pid and uid. Any exception thrown
            // while reading the ID is caught and leaves "".
            if (sContext.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "getHardId, has READ_PHONE_STATE permission,get imei");
                TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm != null ? tm.getDeviceId() : "";
            }
        } catch (Throwable exception) {
            Log.w(TAG, "getHardId failed!", exception);
        }

        // getDeviceId can return null, and callers get "" instead.
        if (null == deviceId) {
            Log.i(TAG, "get imei ret null,will return empty str");
            return "";
        }

        return deviceId;
    }

    public static String getSystemLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId() {
        return StoreInfoManager.getInstance().getSharedMobileId();
    }

    /**
     * Returns the SSID only when the network type is Wi-Fi, and "" otherwise.
     */
    public static String getNetworkDetail() {
        if (NetworkHelper.getNetworkType(sContext) != ConnectivityManager.TYPE_WIFI) {
            return "";
        }
        WifiManager wifiMgr = (WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // With a null WifiInfo the SSID is "", which skips the fallback below and returns "".
        String strSSID = wifiInfo != null ? wifiInfo.getSSID() : "";

        // When the platform hides the name it reports "<unknown ssid>". The code then looks for
        // the configured network with the same networkId, but only when fine-location permission
        // is held.
        if (strSSID.equalsIgnoreCase("<unknown ssid>")) {
            int networkId = wifiInfo.getNetworkId();
            if (sContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return "";
            } else {
                for (WifiConfiguration config : wifiMgr.getConfiguredNetworks()) {
                    if (config.networkId == networkId) {
                        strSSID = config.SSID;
                        break;
                    }
                }
            }
        }
        // If no configured entry matched, the placeholder is still present and "" is returned.
        if (strSSID.equalsIgnoreCase("<unknown ssid>")) {
            return "";
        }
        // The SSID arrives wrapped in quotes, so "\"HomeNet\"" becomes HomeNet.
        strSSID = strSSID.replace("\"", "");

        return strSSID;
    }

    @Override
    public void onNetworkChanged(Network network, boolean isConnect) {
        // Flips the listener's connected flag into the lost flag that the native callback expects,
        // so a disconnect sends 1.
        boolean isNetworkLost = !isConnect;
        Log.i(TAG, "onNetworkChanged() called with: network = [" + network + "], noConnectivity = [" + isNetworkLost + "]");
        native_onNetworkChanged(isNetworkLost ? 1 : 0);
    }

    @Override
    public void onNameserverChanged() {
        Log.i(TAG, "onNameserverChanged() called");
        native_onNameserverChanged();
    }

    /**
     * True when the network uses any one of cellular, Wi-Fi, Bluetooth or Ethernet transport.
     */
    public boolean isNetworkCapabilitiesValid(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }


    public static class SingletonHolder {
        public static final JniTool INSTANCE = new JniTool();
    }
}
