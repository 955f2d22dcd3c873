package com.garsadex.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.sandbox.Sandboxes;
import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.*;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.server.GatewayServer;
import com.garsadex.sdk.storage.DataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import libemmsdk.ShadowMobileSecurity;
import libemmsdk.ShadowNativeStorage;

/** The security SDK's facade jobs against the core's stand-in (stubs/host/libemmsdk, accounts.json). */
@RunWith(RobolectricTestRunner.class)
public class MobileSecurityTest {
    static final String GW = "https://vpn.example.com";
    final Application app = RuntimeEnvironment.getApplication();
    final SFMobileSecuritySDK sdk = SFMobileSecuritySDK.getInstance();
    final Rec rec = new Rec();

    static class Rec extends AuthResultListener implements SFLogoutListener, SFTunnelStatusListener,
            SFTcpServerDisconnectListener, SFVersionListener, SFAppStoreEventListener, SFEventListener {
        final List<String> events = new ArrayList<>();
        public void onAuthSuccess(SFBaseMessage m) { events.add("success " + ((SFInnerMessage) m).getLoginUser()); }
        public void onAuthFailed(SFAuthType t, SFBaseMessage m) { events.add("failed " + t + " " + m.mErrCode + " " + m.mErrStr); }
        public void onAuthProgress(SFAuthType t, SFBaseMessage m) { events.add("progress " + t); }
        public void onLogout(SFLogoutType t, SFBaseMessage m) { events.add("logout " + m.mErrCode); }
        public void onTunnelStatusChanged(int status, int err) { events.add("tunnel " + status); }
        public void onTunnelPacketFlowRate(long up, long down) { }
        public void onTcpServerDisconnected(int reason, SFBaseMessage m) { events.add("tcp " + reason); }
        public void onVersionChanged(String was, String now) { events.add("version " + was + ">" + now); }
        public void onAppStoreEvent(int event, String data) { events.add("appstore " + event + " " + data); }
        public void onEvent(SFEventType type, String data) { events.add("event " + type + " " + data); }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void init(SFSDKMode mode, int flags) {
        sdk.initSDK(app, mode, flags, null);
        sdk.setAuthResultListener(rec);
    }

    List<String> take() {
        List<String> e = new ArrayList<>(rec.events);
        rec.events.clear();
        return e;
    }

    void signIn(String user, String password) {
        sdk.startPasswordAuth(GW, user, password);
        idle();
    }

    void logout() {
        sdk.logout();
        idle();
    }

    @Test
    public void initInVpnMode() {
        assertThrows(SFException.class, sdk::getAuthStatus);
        sdk.initSDK(app, SFSDKMode.MODE_VPN, 0, null);
        assertTrue(sdk.isInited());
        assertEquals(SFSDKFlags.FLAGS_MAIN_PROCESS | SFSDKFlags.FLAGS_VPN_MODE_TCP, sdk.mFlags);
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
        assertEquals(SFTunnelStatus.OFFLINE, sdk.queryTunnelStatus());
        sdk.initSDK(app, SFSDKMode.MODE_VPN_SANDBOX, SFSDKFlags.FLAGS_VPN_MODE_L3VPN, null);
        assertEquals(SFSDKMode.MODE_VPN, sdk.mSDKMode);
    }

    @Test
    public void initRefusesFlagsOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> sdk.initSDK(app, SFSDKMode.MODE_VPN, SFSDKFlags.FLAGS_MAX, null));
        assertFalse(sdk.isInited());
    }

    @Test
    public void primaryLogins() throws Exception {
        init(SFSDKMode.MODE_VPN, 0);
        sdk.startPasswordAuth(" https://vpn.example.com ", "alice", "Alice@2024");
        assertEquals(SFAuthStatus.AuthStatusLogining, sdk.getAuthStatus());
        idle();
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success alice"), take());
        DataStorageManager store = DataStorageManager.getInstance();
        assertEquals("alice", store.getLoginName());
        assertEquals(SFAuthStatus.AuthStatusAuthOk, store.getAuthStatus());
        assertEquals(GW, store.getVPNAddress());
        assertEquals(16, store.getTwfid().length());
        assertEquals(store.getTwfid(), sdk.popSessionAuth());
        logout();

        File cert = new File(app.getFilesDir(), "carol.p12");
        new FileOutputStream(cert).close();
        sdk.startCertAuth(GW, cert.getPath(), "carol-cert");
        idle();
        logout();
        sdk.startDingTalkAuth(" " + GW + " ", "dt-4f2a9c");
        idle();
        assertEquals(asList("progress AUTH_TYPE_CERTIFICATE", "success carol", "progress AUTH_TYPE_DINGTALK", "success dave"), take());

        SFMobileSecurity other = SFMobileSecurity.getInstance();
        other.initSDK(app, SFSDKMode.MODE_VPN, 0, null);
        other.setAuthResultListener(rec);
        String daveSession = sdk.popSessionAuth();
        other.startSessionAuth(daveSession);
        idle();
        logout();
        other.startSessionAuth(daveSession);
        idle();
        assertEquals(asList("progress AUTH_TYPE_TICKET", "success dave", "progress AUTH_TYPE_TICKET",
                "failed AUTH_TYPE_TICKET 2107 会话无效"), take());

        assertFalse(sdk.supportTicketAuth());
        signIn("erin", "Erin@2024");
        logout();
        assertFalse(sdk.supportTicketAuth());
        signIn("erin", "Erin@2024");
        sdk.close(); // the process ends without a sign-out: the next start may use the ticket
        assertTrue(other.supportTicketAuth());
        assertTrue(other.startTicketAuth());
        idle();
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success erin", "progress AUTH_TYPE_PASSWORD", "success erin",
                "progress AUTH_TYPE_TICKET", "success erin"), take());
    }

    @Test
    public void failedLoginsAndCancel() {
        init(SFSDKMode.MODE_VPN, 0);
        signIn("alice", "alice");
        sdk.startPasswordAuth("https://gw.example.org", "alice", "Alice@2024");
        idle();
        sdk.startCertAuth(GW, new File(app.getFilesDir(), "none.p12").getPath(), "x");
        idle();
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "failed AUTH_TYPE_PASSWORD 1101 用户名或密码错误",
                "progress AUTH_TYPE_PASSWORD", "failed AUTH_TYPE_PASSWORD 2001 连接VPN失败",
                "progress AUTH_TYPE_CERTIFICATE", "failed AUTH_TYPE_CERTIFICATE 2103 证书不存在"), take());
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());
        assertThrows(IllegalArgumentException.class, () -> sdk.startPasswordAuth(GW, "", "x"));

        sdk.startPasswordAuth(GW, "alice", "Alice@2024");
        sdk.cancelAuth();
        idle();
        assertEquals(Collections.emptyList(), take());
        assertEquals(SFAuthStatus.AuthStatusNone, sdk.getAuthStatus());

        MobileSecurity.destroyInstanceNative(sdk.mNativePtr); // the core refuses every start
        assertThrows(SFException.class, () -> sdk.startCertAuth(GW, "carol.p12", "carol-cert"));
        assertThrows(SFException.class, () -> sdk.startDingTalkAuth(GW, "dt-4f2a9c"));
    }

    @Test
    public void smsSecondFactorAndSessionCalls() {
        init(SFSDKMode.MODE_VPN, 0);
        assertThrows(SFException.class, () -> sdk.doSecondaryAuth(SFAuthType.AUTH_TYPE_SMS, new HashMap<>()));
        signIn("bob", "Bob@2024");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "progress AUTH_TYPE_SMS"), take());
        assertEquals(SFAuthStatus.AuthStatusPrimaryAuthOK, sdk.getAuthStatus());
        String first = ShadowMobileSecurity.lastSmsCode("13800138000");
        List<Object> got = new ArrayList<>();
        sdk.regetSmsCode((ok, m) -> got.add(ok + " " + m.getPhoneNum()));
        sdk.regetRandCode((ok, image) -> got.add(ok && image.getWidth() > 0));
        idle();
        assertEquals(asList("true 138****8000", true), got);
        String second = ShadowMobileSecurity.lastSmsCode("13800138000");
        assertThrows(IllegalArgumentException.class, () -> sdk.doSecondaryAuth(SFAuthType.AUTH_TYPE_UNKNOWN, sms(second)));
        sdk.doSecondaryAuth(SFAuthType.AUTH_TYPE_SMS, sms(first.equals(second) ? "" : first));
        idle();
        sdk.doSecondaryAuth(SFAuthType.AUTH_TYPE_SMS, sms(second));
        idle();
        assertEquals(asList("failed AUTH_TYPE_SMS 1402 短信验证码错误", "success bob"), take());

        got.clear();
        sdk.fetchSession((ok, session, m) -> got.add(ok && session.equals(sdk.popSessionAuth())));
        sdk.updateCookies("sid=1", (ok, m) -> got.add(ok));
        sdk.raiseAuthor((ok, m) -> got.add(ok));
        sdk.resetPassword("Bob@2024", "Bob@2025", new SFResetPasswordListener() {
            public void onPasswordChangedSuccess() { got.add("changed"); }
            public void onPasswordChangedFailed(SFBaseMessage m) { got.add(m.mErrCode); }
        });
        idle();
        assertEquals(asList(true, true, true, 3002L), got);
        assertFalse(sdk.allowResetPassword());
        logout();
        got.clear();
        sdk.updateCookies("sid=1", (ok, m) -> got.add(ok + " " + m.mErrCode));
        idle();
        assertEquals(asList("false 3007"), got);
    }

    static Map<String, String> sms(String code) {
        Map<String, String> m = new HashMap<>();
        m.put(ShadowMobileSecurity.SMS_CODE, code);
        return m;
    }

    @Test
    public void resetPasswordAsInternalConfAllows() {
        init(SFSDKMode.MODE_VPN, 0);
        signIn("dave", "Dave@2024");
        assertFalse(sdk.allowResetPassword());
        logout();
        signIn("alice", "Alice@2024");
        assertTrue(sdk.allowResetPassword());
        List<Object> got = new ArrayList<>();
        SFResetPasswordListener l = new SFResetPasswordListener() {
            public void onPasswordChangedSuccess() { got.add("changed"); }
            public void onPasswordChangedFailed(SFBaseMessage m) { got.add(m.mErrCode); }
        };
        sdk.resetPassword("wrong", "Alice@2025", l);
        sdk.resetPassword("Alice@2024", "Alice@2024", l);
        sdk.resetPassword("Alice@2024", "Alice@2025", l);
        idle();
        assertEquals(asList(3004L, 3008L, "changed"), got);
        logout();
        take();
        signIn("alice", "Alice@2024");
        signIn("alice", "Alice@2025");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "failed AUTH_TYPE_PASSWORD 1101 用户名或密码错误",
                "progress AUTH_TYPE_PASSWORD", "success alice"), take());
    }

    @Test
    public void statusAndLogout() {
        init(SFSDKMode.MODE_VPN, 0);
        sdk.registerLogoutListener(rec);
        sdk.registerLogoutListener(rec);
        signIn("alice", "Alice@2024");
        assertEquals(SFAuthStatus.AuthStatusAuthOk, sdk.getAuthStatus());
        assertTrue(sdk.isOnline());
        sdk.logout();
        assertEquals(SFAuthStatus.AuthStatusLogouting, sdk.getAuthStatus());
        idle();
        assertEquals(SFAuthStatus.AuthStatusLogouted, sdk.getAuthStatus());
        assertFalse(sdk.isOnline());
        logout();
        sdk.unregisterLogoutListener(rec);
        logout();
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success alice", "logout 0", "logout 3021"), take());
        sdk.close();
        assertFalse(sdk.isInited());
        assertThrows(SFException.class, sdk::getAuthStatus);
    }

    @Test
    public void tunnelFollowsTheSession() {
        init(SFSDKMode.MODE_VPN, SFSDKFlags.FLAGS_VPN_MODE_TCP);
        sdk.registerTunnelStatusListener(rec);
        sdk.registerTcpServerDisconnectedListener(rec);
        assertFalse(sdk.notifyClientOnline("user", "10.0.0.2", "600"));
        signIn("alice", "Alice@2024");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success alice", "tunnel 1", "tunnel 2"), take());
        assertEquals(SFTunnelStatus.ONLINE, sdk.queryTunnelStatus());
        assertTrue(sdk.notifyClientOnline("alice", "10.0.0.2", "600"));
        assertTrue(sdk.setNetworkWhitelist("[\"10.1.0.0/16\"]"));
        assertFalse(sdk.setNetworkWhitelist("10.1.0.0/16"));
        sdk.unregisterTunnelStatusListener(rec);
        logout();
        sdk.unregisterTcpServerDisconnectedListener(rec);
        assertEquals(SFTunnelStatus.OFFLINE, sdk.queryTunnelStatus());
        signIn("alice", "Alice@2024");
        logout();
        assertEquals(asList("tcp 0", "progress AUTH_TYPE_PASSWORD", "success alice"), take());
    }

    /** An EMM policy of the sandbox's format, with screen capture blocked or not. */
    static String policy(boolean screen) {
        return "{\"androidScreenIntercept\":{\"on-off\":\"" + (screen ? "on" : "off") + "\"},\"waterMark\":{\"on-off\":\"off\","
                + "\"settings\":{}},\"fileIsolation\":{\"settings\":{\"enableDistrustedFile\":0}},\"shareIsolation\":{\"direction\":0,"
                + "\"settings\":{}},\"clipboardIsolation\":{\"direction\":0,\"settings\":{\"allowCopySize\":5}}}";
    }

    static boolean screenBlocked() {
        return ConfigManager.getConfig("capture_screen").isEnabled();
    }

    @Test
    public void initInSandboxModeAndUpdatePolicy() {
        Sandboxes.reset();
        ShadowNativeStorage.put("EmmPolicy", policy(true));
        Map<SFSDKExtras, String> extras = new HashMap<>();
        extras.put(SFSDKExtras.EXTRA_KEY_FILE_ISOLATION, "[\"Download\"]");
        sdk.initSDK(app, SFSDKMode.MODE_SANDBOX, SFSDKFlags.FLAGS_SUPPORT_MANAGE_POLICY | SFSDKFlags.FLAGS_ENABLE_FILE_ISOLATION, extras);
        sdk.setAuthResultListener(rec);
        idle();
        assertTrue(SandboxManager.isSandBoxInited());
        assertTrue(screenBlocked());
        assertTrue(ConfigManager.getFileIsolationEnableStatus());
        assertEquals("[\"Download\"]", ConfigManager.getFileIsolationExtra());
        assertThrows(SFException.class, sdk::queryTunnelStatus);

        assertEquals(SFUpdatePolicyErrorCode.UPDATE_POLICY_SUCCESS, sdk.updatePolicy(policy(false)));
        idle();
        assertFalse(screenBlocked());
        assertEquals(policy(false), sdk.getLocalPolicy());
        assertThrows(IllegalArgumentException.class, () -> sdk.updatePolicy("{\"androidScreenIntercept\":"));
        assertEquals(policy(false), sdk.getLocalPolicy());

        signIn("alice", "Alice@2024");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success alice"), take());
        assertTrue(screenBlocked());
        assertTrue(sdk.getLocalPolicy().contains("\"waterMarkContent\":\"aWork\""));
    }

    @Test
    public void whiteListsAndPolicyOutsideSandbox() {
        init(SFSDKMode.MODE_VPN, 0);
        sdk.setWhiteAppList(new String[]{"com.example.mail"}, new String[]{"ab12"});
        assertFalse(sdk.isSecureAppForCurrentHostApp());
        sdk.setWhiteAppList(new String[]{"com.example.mail", app.getPackageName()}, new String[]{"ab12"});
        assertEquals(asList("com.example.mail", app.getPackageName()), asList(sdk.getWhiteAppList()));
        assertEquals(asList("ab12"), asList(sdk.getWhiteSignatureList()));
        assertTrue(sdk.isSecureAppForCurrentHostApp());
        assertThrows(IllegalArgumentException.class, () -> sdk.updatePolicy("{}"));
        SFMobileSecurity other = SFMobileSecurity.getInstance();
        other.initSDK(app, SFSDKMode.MODE_VPN, SFSDKFlags.FLAGS_SUPPORT_MANAGE_POLICY, null);
        assertThrows(IllegalArgumentException.class, () -> other.updatePolicy("{}"));
    }

    @Test
    public void optionsInternalConfAndEvents() {
        init(SFSDKMode.MODE_VPN, 0);
        sdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT, "{\"timeout\":30}");
        assertEquals("{\"timeout\":30}", sdk.getOptions(SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT));
        assertThrows(IllegalArgumentException.class, () -> sdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT, "30"));
        assertEquals(ShadowMobileSecurity.SDK_VERSION, sdk.getSdkVersion());
        assertFalse(sdk.isSavePwdEnabled());
        sdk.registerVersionChangedListener(rec);
        sdk.registerAppStoreEventListener(rec);
        sdk.registerSFEventListener(rec);
        signIn("alice", "Alice@2024");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "version >M7.6.8R2", "appstore 1 alice",
                "event SFEventTypeACL [\"10.1.0.0\\/16\"]", "success alice"), take());
        assertEquals("aWork", sdk.getInternalConf("aworkName"));
        assertTrue(sdk.isSavePwdEnabled());
        assertFalse(sdk.isAutoLoginEnabled());
        assertTrue(sdk.getVersionConf().contains("\"serverVersion\":\"M7.6.8R2\""));

        List<String> got = new ArrayList<>();
        sdk.setSpaConfig("10.2.0.1:8443", (ip, port) -> got.add(ip + " " + port));
        SFLineResultListener line = new SFLineResultListener() {
            public void onSelectLineSuccess(SFBaseMessage m) { got.add("line ok"); }
            public void onSelectLineFailed(SFBaseMessage m) { got.add("line " + m.mErrCode); }
        };
        sdk.startSelectLine("https://vpn.example.com/line2", line);
        sdk.startSelectLine("https://gw.example.org", line);
        sdk.executeAction("reconnect");
        idle();
        assertEquals(asList("10.2.0.1 8443", "line ok", "line 2005"), got);
        assertEquals("https://vpn.example.com/line2", sdk.getSelectLineUrl());
        assertThrows(SFException.class, () -> sdk.executeAction("unknown"));

        sdk.unregisterVersionChangedListener(rec);
        sdk.unregisterAppStoreEventListener(rec);
        sdk.unregisterSFEventListener(rec);
        logout();
        signIn("dave", "Dave@2024");
        assertEquals(asList("progress AUTH_TYPE_PASSWORD", "success dave"), take());
    }

    @Test
    public void logsAreWrittenAndPacked() throws Exception {
        init(SFSDKMode.MODE_VPN, 0);
        sdk.enableDebugLog(true);
        assertEquals(3, DataStorageManager.getInstance().getLogLevel());
        sdk.enableDebugLog(false);
        assertEquals(4, DataStorageManager.getInstance().getLogLevel());
        assertEquals("false not logged in", upload());
        GatewayServer gateway = new GatewayServer();
        sdk.startPasswordAuth(gateway.url(""), "alice", "Alice@2024");
        idle();
        File zip = new File(sdk.packLog(new File(app.getCacheDir(), "out/log.zip").getPath()));
        Map<String, String> packed = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                packed.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(new java.util.HashSet<>(asList(new File(sdk.getSDKLogDir()).list())), packed.keySet());
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(packed.get("sdk_" + day + ".log").contains("onBeforeAuthSuccess :code:[0],message:[成功]"));
        assertNull(sdk.packLog(""));

        String answer = upload();
        gateway.close();
        assertTrue(answer, answer.startsWith("true {"));
        assertEquals(1, gateway.logs.size());
        String name = gateway.logs.keySet().iterator().next();
        assertTrue(answer, answer.contains("\"filename\":\"" + name + "\""));
        packed.clear();
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(gateway.logs.get(name)))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                packed.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(packed.get("sdk_" + day + ".log").contains("onBeforeAuthSuccess :code:[0],message:[成功]"));
        assertEquals(0, new File(sdk.getSDKLogDir()).getParentFile().list((d, n) -> n.startsWith("garsadex_log_")).length);
    }

    String upload() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        String[] result = new String[1];
        sdk.uploadLogReport((ok, msg) -> {
            result[0] = ok + " " + msg;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void environmentChecks() {
        Map<SFSDKExtras, String> extras = new HashMap<>();
        extras.put(SFSDKExtras.EXTRA_KEY_ENCAP_TYPE, "1");
        sdk.initSDK(app, SFSDKMode.MODE_VPN, 0, extras);
        assertTrue(sdk.isEasyapp());
        assertTrue(sdk.isMainProcess(app));
        assertFalse(sdk.isSubApp(app));
        Bundle meta = new Bundle();
        meta.putString("host_data", "com.example.host");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(sdk.isSubApp(app));

        ShadowBuild.setTags("release-keys");
        ShadowBuild.setFingerprint("vendor/phone/phone:15/AP3A/1:user/release-keys");
        assertFalse(sdk.isDeviceRooted());
        assertFalse(sdk.isRunOnEmulator());
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/test-keys");
        assertTrue(sdk.isDeviceRooted());
        assertTrue(sdk.isRunOnEmulator());

        assertFalse(sdk.isKeyguardSecure());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(sdk.isKeyguardSecure());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.launcherHostApp(activity, "com.example.missing"); // not installed
        assertNull(shadowOf(activity).getNextStartedActivity());
        sdk.clearApplicationData();
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    @Test
    public void deviceIdentityAndStoredData() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        init(SFSDKMode.MODE_VPN, 0);
        DeviceIdCacheManager ids = DeviceIdCacheManager.getInstance();
        assertEquals("5a1b2c3d4e5f6071", ids.getAndSaveCache(DeviceIdCacheManager.CONF_KEY_ANDROID_ID));
        String saved = app.getSharedPreferences("com.garsadex.prefs.device", Context.MODE_PRIVATE)
                .getString(DeviceIdCacheManager.CONF_KEY_ANDROID_ID, "");
        assertFalse(saved.isEmpty() || saved.contains("5a1b2c3d4e5f6071"));

        StoreInfoManager info = StoreInfoManager.getInstance();
        String mobileId = info.getMobileId();
        assertTrue(mobileId.matches("[0-9a-f]{32}"));
        assertEquals(mobileId, JniTool.getAndroidId());
        assertTrue(new File(info.getLocalDataStorageDir()).isDirectory());
        assertTrue(new File(info.getGarsadexConfigPaths()[0]).isDirectory());
        assertEquals(app.getPackageName(), info.getPackageName());

        signIn("alice", "Alice@2024");
        DataStorageManager store = DataStorageManager.getInstance();
        store.setGesturePasscode("2580");
        store.updateComponentAppMark("com.example.mail", "m1");
        logout();
        signIn("dave", "Dave@2024");
        assertEquals("m1", store.getComponentAppMark("com.example.mail"));
        assertEquals("", store.getGesturePasscode());
        store.setMDMRegistered(true);
        assertTrue(store.isMDMRegistered());
    }
}
