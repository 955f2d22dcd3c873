/* Stand-in for libemmsdk's MobileSecurity core (the maker's native library, which can't be had) and, in place of the
 * VPN/SDP gateway it talks to, a plain sign-in: each createInstanceNative makes a core instance that keeps its mode,
 * flags, listeners, options, white lists and session; the gateway knows the hosts, accounts, policy and error texts of
 * stubs/host/libemmsdk/accounts.json and answers password, certificate, DingTalk, session and ticket logins from them
 * (an SMS second factor for an account with a phone; the SMS goes to smsOutbox). Results come back on the main looper,
 * as the core calls back into Java; a signed-in session fills NativeStorage's LoginName, AuthStatus, VPNAddress, Twfid,
 * the "global_host" value HttpConnect files cookies under, the same "global_host_domain" the app store's OAuth2 apps
 * open at, the account's SSO XML and password; sign-out clears them. */
package libemmsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.lifecyclemonitor.ActivityLifeManager;
import com.garsadex.masterslave.MasterSlaveModeManager;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.NetworkMonitor;
import com.garsadex.sdk.NetworkMonitorBridge;
import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.SFMobileSecurity;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAppStoreEventListener;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFEventListener;
import com.garsadex.sdk.base.SFEventType;
import com.garsadex.sdk.base.SFFetchSessionListener;
import com.garsadex.sdk.base.SFInnerMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFPolicyChangeResultListener;
import com.garsadex.sdk.base.SFRaiseAuthorListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKFlags;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFSmsMessage;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUpdateCookiesListener;
import com.garsadex.sdk.base.SFVersionListener;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.storageipc.ProcessMsgManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(MobileSecurity.class)
public class ShadowMobileSecurity {
    public static final String SMS_CODE = "sms_code"; // doSecondaryAuth's key for the SMS code
    public static final String SDK_VERSION = "2.1.0-standin";
    public static final int APP_LIST_CHANGED = 1;
    /** SMS the gateway sent, "phone:code", newest last: what the user reads on the phone. */
    public static final List<String> smsOutbox = new ArrayList<>();

    static final int NONE = 0, LOGINING = 1, PRIMARY_OK = 2, AUTH_OK = 3, LOGOUTING = 4, LOGOUTED = 5;
    /** What a sign-in fills and a sign-out clears (the gateway's address stays for the next sign-in). */
    static final String[] SESSION_KEYS = {"LoginName", "PubUser", "TicketEnable", "TicketType", "TicketCode",
            "Data:global_host", "Data:global_host_domain", "SSOInfoXml", "SSOPassword", "VirtualIp", "RcXml"};
    static final Map<Long, Core> cores = new HashMap<>();
    public static final Map<String, String> sessions = new HashMap<>(); // twfid -> user
    static final Map<String, String> tickets = new HashMap<>();  // ticket code -> user
    static final SecureRandom random = new SecureRandom();
    static JSONObject gateway;
    static long nextHandle = 1;

    static class Core {
        int mode, flags, status, tunnel, generation;
        final Map<String, String> conf = new HashMap<>(), options = new HashMap<>();
        final Map<String, Map<Long, Object>> listeners = new HashMap<>();
        SFAuthResultListener authListener;
        SFPolicyChangeResultListener policyListener;
        SFEventListener eventListener;
        JSONObject account;
        SFAuthType authType;
        String host = "", smsCode, twfid = "", networkWhitelist;
        String[] whiteApps = {}, whiteSignatures = {};
    }

    public static String lastSmsCode(String phone) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i).startsWith(phone + ":")) return smsOutbox.get(i).substring(phone.length() + 1);
        }
        return null;
    }

    static JSONObject gw() {
        if (gateway == null) {
            File f = new File(System.getProperty("basedir", "."), "stubs/host/libemmsdk/accounts.json");
            try {
                gateway = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("gateway stand-in can't read " + f, e);
            }
        }
        return gateway;
    }

    static JSONObject account(String field, String value) {
        JSONArray all = gw().optJSONArray("accounts");
        for (int i = 0; value != null && i < all.length(); i++) {
            if (value.equals(all.optJSONObject(i).optString(field, null))) return all.optJSONObject(i);
        }
        return null;
    }

    static SFBaseMessage reply(int code) {
        return new SFBaseMessage(code, gw().optJSONObject("texts").optString(String.valueOf(code), "error " + code), gw().optString("version"));
    }

    /** 0 if the url names a gateway of the file, else the gateway's error code. */
    static int reach(String url) {
        String host = url == null ? null : Uri.parse(url.contains("://") ? url : "https://" + url).getHost();
        if (host == null || host.isEmpty()) return 2002;
        JSONArray hosts = gw().optJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) {
            if (host.equalsIgnoreCase(hosts.optString(i))) return 0;
        }
        return 2001;
    }

    static String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static void post(final Core c, final Runnable r) {
        final int generation = c.generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (generation == c.generation && cores.containsValue(c)) r.run();
        });
    }

    static void status(Core c, int status) {
        c.status = status;
        ShadowNativeStorage.put("AuthStatus", status);
    }

    static void tunnel(Core c, int status) {
        c.tunnel = status;
        for (Object l : each(c, "tunnel")) ((SFTunnelStatusListener) l).onTunnelStatusChanged(status, 0);
    }

    static long register(Core c, String kind, Object listener) {
        if (c == null) return 0;
        long handle = nextHandle++;
        c.listeners.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(handle, listener);
        return handle;
    }

    static void unregister(Core c, String kind, long handle) {
        if (c != null && c.listeners.containsKey(kind)) c.listeners.get(kind).remove(handle);
    }

    static List<Object> each(Core c, String kind) {
        return c.listeners.containsKey(kind) ? new ArrayList<>(c.listeners.get(kind).values()) : new ArrayList<>();
    }

    /** A login reaches the gateway: progress first, then the check on the main looper. */
    static void begin(final Core c, final SFAuthType type, String host, final Runnable check) {
        c.generation++;
        c.authType = type;
        c.account = null;
        c.host = host == null ? "" : host;
        status(c, LOGINING);
        post(c, () -> {
            if (c.authListener != null) c.authListener.onAuthProgress(type, new SFBaseMessage(0, "connecting " + c.host, ""));
            int err = reach(c.host);
            if (err != 0) fail(c, type, err); else check.run();
        });
    }

    static void fail(Core c, SFAuthType type, int code) {
        status(c, NONE);
        c.account = null;
        if (c.authListener != null) c.authListener.onAuthFailed(type, reply(code));
    }

    static SFSmsMessage smsMessage(Core c) {
        String phone = c.account.optString("phone");
        String masked = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        return new SFSmsMessage(masked, 60, true, "", 0, "sms sent", "");
    }

    /** Identity checked: a second factor when the account has one, else signed in. */
    static void primaryOk(Core c, JSONObject account) {
        c.account = account;
        String phone = account.optString("phone");
        if (phone.isEmpty()) {
            signedIn(c);
            return;
        }
        status(c, PRIMARY_OK);
        c.smsCode = String.format("%06d", random.nextInt(1000000));
        smsOutbox.add(phone + ":" + c.smsCode);
        if (c.authListener != null) c.authListener.onAuthProgress(SFAuthType.AUTH_TYPE_SMS, smsMessage(c));
    }

    /** The sign-in's success path: session, store, listeners; in a VPN mode the core then starts the tunnel. */
    static void signedIn(Core c) {
        String user = c.account.optString("name");
        c.twfid = token(8);
        SFInnerMessage msg = new SFInnerMessage("", c.twfid, user, false, false, 0, reply(0).mErrStr, gw().optString("version"));
        if (c.authListener instanceof AuthResultListener && !((AuthResultListener) c.authListener).onAuthSuccessPre(msg)) {
            fail(c, c.authType, 4001);
            return;
        }
        sessions.put(c.twfid, user);
        status(c, AUTH_OK);
        JSONObject conf = gw().optJSONObject("conf");
        for (Iterator<String> it = conf.keys(); it.hasNext(); ) {
            String key = it.next();
            c.conf.put(key, conf.optString(key));
        }
        c.conf.put("isPubUser", c.account.optString("isPubUser", "0"));
        c.conf.put("isLocal", c.account.optString("isLocal", "0"));
        c.conf.put("chg_pwd_enable", c.account.optString("chg_pwd_enable", "0"));
        c.conf.put("login_state", "2");
        ShadowNativeStorage.put("LoginName", user);
        ShadowNativeStorage.put("VPNAddress", c.host);
        ShadowNativeStorage.put("Twfid", c.twfid);
        ShadowNativeStorage.put("PubUser", "1".equals(c.conf.get("isPubUser")));
        String address = c.host.contains("://") ? c.host : "https://" + c.host;
        ShadowNativeStorage.put("Data:global_host", address);
        ShadowNativeStorage.put("Data:global_host_domain", address);
        ShadowNativeStorage.put("SSOInfoXml", c.account.optString("sso"));
        ShadowNativeStorage.put("SSOPassword", c.account.optString("password"));
        if (c.account.optBoolean("ticket")) {
            String code = token(8);
            tickets.put(code, user);
            ShadowNativeStorage.put("TicketEnable", true);
            ShadowNativeStorage.put("TicketType", "auto");
            ShadowNativeStorage.put("TicketCode", code);
        }
        String oldVersion = ShadowNativeStorage.get("ServerVersion", ""), version = gw().optString("version");
        if (!version.equals(oldVersion)) {
            ShadowNativeStorage.put("ServerVersion", version);
            for (Object l : each(c, "version")) ((SFVersionListener) l).onVersionChanged(oldVersion, version);
        }
        if (c.policyListener != null && gw().has("policy")) {
            ShadowNativeStorage.put("EmmPolicy", gw().optJSONObject("policy").toString());
            c.policyListener.onPolicyResult(reply(0), gw().optJSONObject("policy").toString());
        }
        for (Object l : each(c, "appstore")) ((SFAppStoreEventListener) l).onAppStoreEvent(APP_LIST_CHANGED, user);
        if (c.eventListener != null) {
            JSONArray acl = c.account.optJSONArray("acl");
            c.eventListener.onEvent(SFEventType.SFEventTypeACL, (acl == null ? new JSONArray() : acl).toString());
        }
        if (c.authListener != null) c.authListener.onAuthSuccess(msg);
        if (c.mode != SFSDKMode.MODE_SANDBOX.intValue()) startTunnel(c);
    }

    /** After a VPN-mode sign-in the core brings the tunnel up (its VPN side starts here). */
    static void startTunnel(Core c) {
        tunnel(c, SFTunnelStatus.CONNECTING.intValue());
        if ((c.flags & SFSDKFlags.FLAGS_VPN_MODE_L3VPN) != 0) { // L3VPN: the session's virtual IP and resources
            ShadowNativeStorage.put("VirtualIp", c.account.optString("virtualIp"));
            ShadowNativeStorage.put("RcXml", rcXml(c.account.optJSONArray("acl")));
            ShadowVpnServiceManager.onVpnSignIn();
        }
        tunnel(c, SFTunnelStatus.ONLINE.intValue());
    }

    /** The rc list the gateway gives a session: an L3VPN resource for each network of the account's ACL, and its DNS. */
    static String rcXml(JSONArray acl) {
        StringBuilder x = new StringBuilder("<Resource><Rcs>");
        for (int i = 0; acl != null && i < acl.length(); i++) {
            String[] net = acl.optString(i).split("/");
            long ip = 0, mask = 0xffffffffL << (32 - Integer.parseInt(net[1])) & 0xffffffffL;
            for (String b : net[0].split("\\.")) ip = ip << 8 | Integer.parseInt(b);
            long last = ip & mask | ~mask & 0xffffffffL;
            x.append("<Rc id=\"").append(i + 1).append("\" type=\"2\" attr=\"0\" svc=\"L3VPN\" proto=\"0\" host=\"").append(net[0])
                    .append('~').append(last >> 24).append('.').append(last >> 16 & 255).append('.').append(last >> 8 & 255)
                    .append('.').append(last & 255).append("\" port=\"1~65535\" rc_grp_id=\"1\"/>");
        }
        JSONObject dns = gw().optJSONObject("dns");
        return x.append("</Rcs><Dns data=\"").append(dns.optString("data")).append("\" dnsserver=\"")
                .append(dns.optString("dnsserver")).append("\"/></Resource>").toString();
    }

    static void endSession(Core c) {
        sessions.remove(c.twfid);
        c.twfid = "";
        c.account = null;
        c.conf.put("login_state", "0");
        ShadowNativeStorage.put("Twfid", "");
        if (c.tunnel != SFTunnelStatus.OFFLINE.intValue()) {
            if ((c.flags & SFSDKFlags.FLAGS_VPN_MODE_L3VPN) != 0) ShadowVpnServiceManager.onVpnSignOut();
            tunnel(c, SFTunnelStatus.OFFLINE.intValue());
            if ((c.flags & SFSDKFlags.FLAGS_VPN_MODE_TCP) != 0) {
                for (Object l : each(c, "tcp")) ((SFTcpServerDisconnectListener) l).onTcpServerDisconnected(0, reply(0));
            }
        }
    }

    @Implementation
    protected static long createInstanceNative(int mode, int flags, Map<String, String> extras) {
        if (cores.isEmpty()) { // the core's start: it follows the network and other processes' messages
            NetworkMonitorBridge.getInstance().startNetworkMonitor(GarsadexCore.getContext());
            ProcessMsgManager.registerProcessMsgReceiver();
        }
        Core c = new Core();
        c.mode = mode;
        c.flags = flags;
        long handle = nextHandle++;
        cores.put(handle, c);
        return handle;
    }

    @Implementation
    protected static void destroyInstanceNative(long ptr) {
        Core c = cores.remove(ptr);
        if (c != null && c.status == AUTH_OK) endSession(c);
    }

    @Implementation
    protected static long setAuthListenerNative(long ptr, Object listener) {
        Core c = cores.get(ptr);
        if (c == null) return 0;
        c.authListener = (SFAuthResultListener) listener;
        return ptr;
    }

    @Implementation
    protected static int startPrimaryAuthNative(long ptr, String host, String path, Map<String, String> payload) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        final Map<String, String> p = new HashMap<>(payload);
        String form = p.remove("kAuthKeyUserContentData");
        if (form != null && !form.isEmpty()) {
            Uri data = Uri.parse("?" + form);
            for (String key : data.getQueryParameterNames()) p.put(key, data.getQueryParameter(key));
        }
        final SFAuthType type = "/por/login_psw.csp".equals(path) ? SFAuthType.AUTH_TYPE_PASSWORD
                : "/por/login_cert.csp".equals(path) ? SFAuthType.AUTH_TYPE_CERTIFICATE
                : "/por/login_dingtalk.csp".equals(path) ? SFAuthType.AUTH_TYPE_DINGTALK : SFAuthType.AUTH_TYPE_UNKNOWN;
        begin(c, type, host, () -> {
            JSONObject a;
            if (type == SFAuthType.AUTH_TYPE_PASSWORD) {
                a = account("name", p.get("svpn_name"));
                if (a == null || !a.has("password") || !a.optString("password").equals(p.get("svpn_password"))) {
                    fail(c, type, 1101);
                    return;
                }
            } else if (type == SFAuthType.AUTH_TYPE_CERTIFICATE) {
                String path1 = p.get("svpn_cert_path");
                if (path1 == null || !new File(path1).isFile()) {
                    fail(c, type, 2103);
                    return;
                }
                a = account("cert", new File(path1).getName());
                if (a == null || !a.optString("certPassword").equals(p.get("svpn_cert_password"))) {
                    fail(c, type, 1201);
                    return;
                }
            } else if (type == SFAuthType.AUTH_TYPE_DINGTALK) {
                a = account("dingtalk", p.get("dingtalk_code"));
                if (a == null) {
                    fail(c, type, 1101);
                    return;
                }
            } else {
                fail(c, type, 2108);
                return;
            }
            primaryOk(c, a);
        });
        return 0;
    }

    @Implementation
    protected static void startSessionAuthNative(long ptr, final String session) {
        final Core c = cores.get(ptr);
        if (c == null) return;
        begin(c, SFAuthType.AUTH_TYPE_TICKET, ShadowNativeStorage.get("VPNAddress", ""), () -> {
            JSONObject a = account("name", sessions.get(session));
            if (a == null) fail(c, SFAuthType.AUTH_TYPE_TICKET, 2107);
            else {
                c.account = a;
                signedIn(c);
            }
        });
    }

    @Implementation
    protected static boolean supportTicketAuthNative(long ptr) {
        return cores.containsKey(ptr) && ShadowNativeStorage.get("TicketEnable", false)
                && tickets.containsKey(ShadowNativeStorage.get("TicketCode", ""));
    }

    @Implementation
    protected static boolean startTicketAuthNative(long ptr) {
        final Core c = cores.get(ptr);
        if (!supportTicketAuthNative(ptr)) return false;
        final String code = ShadowNativeStorage.get("TicketCode", "");
        begin(c, SFAuthType.AUTH_TYPE_TICKET, ShadowNativeStorage.get("VPNAddress", ""), () -> {
            JSONObject a = account("name", tickets.get(code));
            if (a == null) fail(c, SFAuthType.AUTH_TYPE_TICKET, 1302);
            else {
                c.account = a;
                signedIn(c);
            }
        });
        return true;
    }

    @Implementation
    protected static int doSecondaryAuthNative(long ptr, final int type, final Map<String, String> input) {
        final Core c = cores.get(ptr);
        if (c == null || c.status != PRIMARY_OK) return -1;
        post(c, () -> {
            int err = type != SFAuthType.AUTH_TYPE_SMS.intValue() ? 2102 : input == null || !c.smsCode.equals(input.get(SMS_CODE)) ? 1402 : 0;
            if (err == 0) {
                c.smsCode = null;
                signedIn(c);
            } else if (c.authListener != null) {
                c.authListener.onAuthFailed(SFAuthType.valueOf(type), reply(err));
            }
        });
        return 0;
    }

    @Implementation
    protected static int regetSmsCodeNative(long ptr, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> {
            if (c.status != PRIMARY_OK || c.smsCode == null) {
                ((SFRegetSmsListener) listener).onRegetSmsCode(false, new SFSmsMessage("", 0, false, "", 2109, reply(2109).mErrStr, ""));
                return;
            }
            c.smsCode = String.format("%06d", random.nextInt(1000000));
            smsOutbox.add(c.account.optString("phone") + ":" + c.smsCode);
            ((SFRegetSmsListener) listener).onRegetSmsCode(true, smsMessage(c));
        });
        return 0;
    }

    @Implementation
    protected static int regetRandCodeNative(long ptr, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> {
            if (c.status != LOGINING && c.status != PRIMARY_OK) {
                ((SFRegetRandCodeListener) listener).onRegetRandCode(false, null);
                return;
            }
            Bitmap image = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setTextSize(28);
            new Canvas(image).drawText(String.format("%04d", random.nextInt(10000)), 10, 30, paint);
            ((SFRegetRandCodeListener) listener).onRegetRandCode(true, image);
        });
        return 0;
    }

    @Implementation
    protected static int resetPasswordNative(long ptr, final String oldPwd, final String newPwd, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> {
            SFResetPasswordListener l = (SFResetPasswordListener) listener;
            int err = c.status != AUTH_OK ? 3007 : !"1".equals(c.conf.get("chg_pwd_enable")) ? 3002
                    : !c.account.optString("password").equals(oldPwd) ? 3004
                    : newPwd == null || newPwd.isEmpty() ? 3005 : newPwd.equals(oldPwd) ? 3008 : 0;
            if (err != 0) {
                l.onPasswordChangedFailed(reply(err));
                return;
            }
            try {
                c.account.put("password", newPwd);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            l.onPasswordChangedSuccess();
        });
        return 0;
    }

    @Implementation
    protected static int raiseAuthorNative(long ptr, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> ((SFRaiseAuthorListener) listener).onRaiseAuthor(c.status == AUTH_OK, reply(c.status == AUTH_OK ? 0 : 3007)));
        return 0;
    }

    @Implementation
    protected static int fetchSessionNative(long ptr, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> ((SFFetchSessionListener) listener).onFetchSession(c.status == AUTH_OK, c.twfid, reply(c.status == AUTH_OK ? 0 : 3007)));
        return 0;
    }

    @Implementation
    protected static int updateCookiesNative(long ptr, final String cookies, final Object listener) {
        final Core c = cores.get(ptr);
        if (c == null) return -1;
        post(c, () -> {
            int err = c.status != AUTH_OK ? 3007 : cookies == null || cookies.isEmpty() ? 2101 : 0;
            if (err == 0) ShadowNativeStorage.put("Cookies", cookies);
            ((SFUpdateCookiesListener) listener).onUpdateCookies(err == 0, reply(err));
        });
        return 0;
    }

    @Implementation
    protected static String popSessionAuthNative(long ptr) {
        Core c = cores.get(ptr);
        return c == null || c.status != AUTH_OK ? "" : c.twfid;
    }

    @Implementation
    protected static void cancelNative(long ptr) {
        Core c = cores.get(ptr);
        if (c != null && (c.status == LOGINING || c.status == PRIMARY_OK)) {
            c.generation++;
            c.account = null;
            c.smsCode = null;
            status(c, NONE);
        }
    }

    @Implementation
    protected static int getAuthStatusNative(long ptr) {
        Core c = cores.get(ptr);
        return c == null ? -1 : c.status;
    }

    @Implementation
    protected static void logoutNative(long ptr) {
        final Core c = cores.get(ptr);
        if (c == null) return;
        final boolean online = c.status == AUTH_OK || c.status == PRIMARY_OK;
        if (online) status(c, LOGOUTING);
        post(c, () -> {
            if (online) {
                endSession(c);
                status(c, LOGOUTED);
                for (String key : SESSION_KEYS) ShadowNativeStorage.put(key, null);
            }
            for (Object l : each(c, "logout")) ((SFLogoutListener) l).onLogout(SFLogoutType.LOGOUT_TYPE_USER, reply(online ? 0 : 3021));
        });
    }

    @Implementation
    protected static int queryTunnelStatusNative(long ptr) {
        Core c = cores.get(ptr);
        return c == null ? -1 : c.tunnel;
    }

    @Implementation
    protected static int executeActionNative(long ptr, String action) {
        final Core c = cores.get(ptr);
        if (c == null || !"reconnect".equals(action) || c.tunnel != SFTunnelStatus.ONLINE.intValue()) return -1;
        post(c, () -> {
            tunnel(c, SFTunnelStatus.RECONNECTING.intValue());
            tunnel(c, SFTunnelStatus.ONLINE.intValue());
        });
        return 0;
    }

    @Implementation
    protected static long registerTunnelListenerNative(long ptr, Object l) { return register(cores.get(ptr), "tunnel", l); }
    @Implementation
    protected static void unregisterTunnelListenerNative(long ptr, long h) { unregister(cores.get(ptr), "tunnel", h); }
    @Implementation
    protected static long registerTcpDisconnectedListenerNative(long ptr, Object l) { return register(cores.get(ptr), "tcp", l); }
    @Implementation
    protected static void unregisterTcpDisconnectedListenerNative(long ptr, long h) { unregister(cores.get(ptr), "tcp", h); }
    @Implementation
    protected static long registerVersionChangedListenerNative(long ptr, Object l) { return register(cores.get(ptr), "version", l); }
    @Implementation
    protected static void unregisterVersionChangedListenerNative(long ptr, long h) { unregister(cores.get(ptr), "version", h); }
    @Implementation
    protected static long registerAppStoreEventListenerNative(long ptr, Object l) { return register(cores.get(ptr), "appstore", l); }
    @Implementation
    protected static void unregisterAppStoreEventListenerNative(long ptr, long h) { unregister(cores.get(ptr), "appstore", h); }

    @Implementation
    protected static long registerLogoutListenerNative(long ptr, Object l) {
        return cores.containsKey(ptr) ? register(cores.get(ptr), "logout", l) : -1;
    }

    @Implementation
    protected static void unregisterLogoutListenerNative(long ptr, long h) { unregister(cores.get(ptr), "logout", h); }

    @Implementation
    protected static long registerSFEventCallBackListenerNative(long ptr, Object l) {
        Core c = cores.get(ptr);
        if (c == null) return 0;
        c.eventListener = (SFEventListener) l;
        return nextHandle++;
    }

    @Implementation
    protected static void unregisterSFEventCallBackListenerNative(long ptr) {
        if (cores.containsKey(ptr)) cores.get(ptr).eventListener = null;
    }

    @Implementation
    protected static long setPolicyChangeResultListenerNative(long ptr, Object l) {
        Core c = cores.get(ptr);
        if (c == null) return 0;
        c.policyListener = (SFPolicyChangeResultListener) l;
        return ptr;
    }

    @Implementation
    protected static String getLocalPolicyNative(long ptr) {
        return ShadowNativeStorage.get("EmmPolicy", "");
    }

    @Implementation
    protected static String getInternalConfNative(long ptr, String key) {
        Core c = cores.get(ptr);
        return c == null || !c.conf.containsKey(key) ? "" : c.conf.get(key);
    }

    @Implementation
    protected static void setOptionsNative(long ptr, String key, String value) {
        if (cores.containsKey(ptr)) cores.get(ptr).options.put(key, value);
    }

    @Implementation
    protected static String getOptionsNative(long ptr, String key) {
        Core c = cores.get(ptr);
        return c == null ? null : c.options.get(key);
    }

    @Implementation
    protected static String getSdkVersionNative(long ptr) {
        return SDK_VERSION;
    }

    @Implementation
    protected static String getVersionConfNative(long ptr) {
        return "{\"sdkVersion\":\"" + SDK_VERSION + "\",\"serverVersion\":\"" + ShadowNativeStorage.get("ServerVersion", "") + "\"}";
    }

    @Implementation
    protected static String[] getWhiteAppListNative(long ptr) {
        Core c = cores.get(ptr);
        return c == null ? null : c.whiteApps.clone();
    }

    @Implementation
    protected static String[] getWhiteSignatureListNative(long ptr) {
        Core c = cores.get(ptr);
        return c == null ? null : c.whiteSignatures.clone();
    }

    @Implementation
    protected static int setWhiteAppListNative(long ptr, String[] list) {
        Core c = cores.get(ptr);
        if (c == null || list == null) return -1;
        c.whiteApps = list.clone();
        return 0;
    }

    @Implementation
    protected static int setWhiteSignatureListNative(long ptr, String[] list) {
        Core c = cores.get(ptr);
        if (c == null || list == null) return -1;
        c.whiteSignatures = list.clone();
        return 0;
    }

    @Implementation
    protected static boolean isSecureAppForCurrentHostAppNative(long ptr) {
        Core c = cores.get(ptr);
        return c != null && Arrays.asList(c.whiteApps).contains(GarsadexCore.getPackageName());
    }

    @Implementation
    protected static boolean setNetworkWhitelistNative(long ptr, String json) {
        Core c = cores.get(ptr);
        try {
            Object value = new JSONTokener(json).nextValue();
            if (c == null || !(value instanceof JSONObject || value instanceof JSONArray)) return false;
        } catch (Exception e) {
            return false;
        }
        c.networkWhitelist = json;
        return true;
    }

    @Implementation
    protected static boolean notifyClientOnlineNative(long ptr, String bssid, String ssid, String ipAndMask) {
        Core c = cores.get(ptr);
        if (c == null || c.status != AUTH_OK) return false;
        ShadowNativeStorage.put("ClientOnline", bssid + "," + ssid + "," + ipAndMask);
        return true;
    }

    @Implementation
    protected static void startSelectLineNative(long ptr, final String url, final Object listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SFLineResultListener l = (SFLineResultListener) listener;
            Core c = cores.get(ptr);
            int err = c == null ? 2109 : reach(url) != 0 ? 2005 : 0;
            if (err != 0) {
                l.onSelectLineFailed(reply(err));
                return;
            }
            c.conf.put("selectLine", url);
            ShadowNativeStorage.put("SelectedLine", url);
            ShadowNativeStorage.put("SelectedLineUrl", url);
            l.onSelectLineSuccess(reply(0));
        });
    }

    @Implementation
    protected static void setSpaConfigNative(long ptr, final String config, final Object listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String ip = "", port = "";
            try {
                URI uri = new URI(config.contains("://") ? config : "spa://" + config);
                if (uri.getHost() != null && uri.getPort() > 0) {
                    ip = uri.getHost();
                    port = String.valueOf(uri.getPort());
                }
            } catch (Exception ignored) {
            }
            ((SFSetSpaConfigListener) listener).onSetSpaConfig(ip, port);
        });
    }

    /** A test is a new process: the core's instances go, with the SDK's singletons that held them. */
    @Resetter
    public static void reset() {
        cores.clear();
        sessions.clear();
        tickets.clear();
        smsOutbox.clear();
        gateway = null;
        for (MobileSecurity m : new MobileSecurity[]{SFMobileSecuritySDK.getInstance(), SFMobileSecurity.getInstance()}) {
            m.mNativePtr = 0;
            m.mInited = false;
            m.mSDKMode = null;
            m.mExtraMap = null;
            m.mAuthResultListener = null;
            m.mTunnelStatusListeners.clear();
            m.mTcpServerDisconnectListeners.clear();
            m.mVersionListeners.clear();
            m.mAppStoreEventListeners.clear();
            m.mLogoutListeners.clear();
        }
        NetworkMonitorBridge bridge = NetworkMonitorBridge.getInstance();
        if (bridge.mInited) {
            bridge.mNetHandlerThread.quit();
            bridge.mInited = false;
            NetworkMonitor.getInstance().receiver = null;
        }
        GarsadexCore.getInstance().initialized = false;
        GarsadexCore.getInstance().context = null;
        IoUtils.closeQuietly(SFLogN.sWriter);
        SFLogN.sWriter = null;
        SFLogN.sLogBasePath = null;
        DeviceIdCacheManager ids = DeviceIdCacheManager.getInstance();
        ids.initialized = false;
        ids.cache.clear();
        StoreInfoManager info = StoreInfoManager.getInstance();
        info.localDataDir = info.mobileIdCache = info.sharedStoragePath = null;
        ReflectionHelpers.setStaticField(ActivityLifeManager.class, "sRegistered", false);
        ReflectionHelpers.<List<?>>getField(MasterSlaveModeManager.getInstance(), "mListeners").clear();
    }
}
