package com.garsadex.sdk.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.server.GatewayServer;
import com.garsadex.sdk.storage.DataStorageManager;

import libemmsdk.ShadowHttpRequest;
import libemmsdk.ShadowNativeStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class HttpsJobsTest {
    private GatewayServer gateway;
    private final Map<String, String> params = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        GarsadexCore.getInstance().context = RuntimeEnvironment.getApplication();
        gateway = new GatewayServer();
        HttpConnect.initializeCookies();
        params.put("user", "alice b");
        // the device trusts the gateway's certificate (the platform's trust store, as a CA-issued one would be)
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("gateway", gateway.certificate);
        File store = File.createTempFile("trust", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "trust".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
    }

    @After
    public void tearDown() throws Exception {
        tearDownTrust();
        gateway.close();
    }

    private static void tearDownTrust() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void httpConnectRequestsWithCookiesAndCertificateCheck() throws Exception {
        JSONObject get = new JSONObject(new HttpConnect().requestStringWithURL(gateway.url("/por/conf.csp"), params, "GET"));
        assertEquals("GET", get.getString("method"));
        assertTrue(get.getString("path"), get.getString("path").matches("/por/conf.csp\\?emm=awork&dev=android-phone&language=\\w+&user=alice\\+b"));
        assertEquals("", get.getString("cookie"));
        JSONObject post = new JSONObject(new String(new HttpConnect().requestWithURL(gateway.url("/por/rc.csp"), params, "POST"), StandardCharsets.UTF_8));
        assertEquals("POST", post.getString("method"));
        assertEquals("user=alice+b", post.getString("body"));

        assertEquals("GET", new JSONObject(new HttpConnect().requestForDkeyAuth(gateway.url("/por/conf.csp"), params, "GET", null,
                CertType.CERT_TYPE_BUS, "", 0, null, null, CertEngineType.ENGINE_SKF_RSA)).getString("method"));
        try {
            new HttpConnect().requestForDkeyAuth(gateway.url("/por/conf.csp"), params, "GET", null, CertType.CERT_TYPE_GM, "", 0,
                    null, null, CertEngineType.ENGINE_SKF_SM2);
            fail("GM cipher without GM TLS");
        } catch (HttpException e) {
            assertEquals(CURLCode.CURLE_SSL_CIPHER.intValue(), e.mErrorCode);
        }

        ShadowNativeStorage.put("AntiMITMEnable", true);
        ShadowNativeStorage.put("MessageDigest", ShadowHttpRequest.digest(gateway.certificate));
        byte[] bytes = new HttpConnect().requestBytesWithURL(gateway.url("/por/conf.csp"), params, "GET", "");
        assertEquals("GET", new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getString("method"));
        ShadowNativeStorage.put("MessageDigest", ShadowHttpRequest.digest(gateway.certificate).replace('a', 'b') + "0");
        try {
            new HttpConnect().requestStringWithURL(gateway.url("/por/conf.csp"), params, "GET");
            fail("certificate with another digest accepted");
        } catch (HttpException e) {
            assertEquals(CURLCode.CURLE_PEER_FAILED_VERIFICATION.intValue(), e.mErrorCode);
        }

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try {
            new HttpConnect().requestStringWithURL("https://127.0.0.1:" + port + "/por/conf.csp", params, "GET");
            fail("unreachable host answered");
        } catch (HttpException e) {
            assertEquals(CURLCode.CURLE_COULDNT_CONNECT.intValue(), e.mErrorCode);
        }
    }

    @Test
    public void httpConnectKeepsTheGatewayCookieOfTheSignedInSession() throws Exception {
        SFMobileSecuritySDK sdk = SFMobileSecuritySDK.getInstance();
        sdk.initSDK(RuntimeEnvironment.getApplication(), SFSDKMode.MODE_VPN, 0, null);
        sdk.startPasswordAuth("https://127.0.0.1", "alice", "Alice@2024");
        ShadowLooper.idleMainLooper();
        new HttpConnect().requestStringWithURL(gateway.url("/por/conf.csp"), params, "GET");
        String twfid = new HttpConnect().getCookie(gateway.url("/"), "TWFID");
        JSONObject post = new JSONObject(new String(new HttpConnect().requestWithURL(gateway.url("/por/rc.csp"), params, "POST"), StandardCharsets.UTF_8));
        assertTrue(post.getString("cookie"), post.getString("cookie").startsWith("TWFID=" + twfid + ";"));
        sdk.logout();
        ShadowLooper.idleMainLooper();
        assertEquals("", DataStorageManager.getInstance().getGlobalValue("global_host"));
    }

    @Test
    public void httpRequestBodiesHeadersCookiesProgressAndMultiCipher() throws Exception {
        HttpRequest post = HttpRequest.post(gateway.url("/data")).setPostData("a=1".getBytes(StandardCharsets.UTF_8))
                .setRequestHeader("Cookie", "lang=zh_CN").setReadTimeout(5);
        JSONObject echo = new JSONObject(post.getResponse());
        assertEquals("a=1", echo.getString("body"));
        assertEquals("lang=zh_CN", echo.getString("cookie"));
        assertTrue(post.getCookies(), post.getCookies().matches("TWFID=\\w+"));
        assertEquals(Arrays.asList("application/json"), post.getHeaderList().get("Content-Type"));
        post.close();

        List<String> got = new ArrayList<>();
        ByteArrayInputStream source = new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        HttpRequest stream = HttpRequest.post(gateway.url("/stream")).setDataSource(new HttpRequest.DataSource() {
            public int getSize() { return 8; }
            public int onRead(ByteBuffer b) { byte[] c = source.readAllBytes(); b.put(c); return c.length; }
        }).setDataTarget(new HttpRequest.DataTarget() {
            public void setSize(int size) { got.add("size " + size); }
            public int onWrite(ByteBuffer b) { byte[] c = new byte[b.remaining()]; b.get(c); target.writeBytes(c); return c.length; }
            public void reset() { target.reset(); }
        }).setDownloadProgressListener((downloaded, total) -> {
            got.add(downloaded + "/" + total);
            return 0;
        });
        assertEquals(200, stream.getResponseCode());
        stream.close();
        assertEquals("streamed", new JSONObject(target.toString("UTF-8")).getString("body"));
        assertEquals("size " + target.size(), got.get(0));
        assertEquals(target.size() + "/" + target.size(), got.get(got.size() - 1));

        MultiHttpRequest multi = MultiHttpRequest.get(Arrays.asList(gateway.url("/a"))).setReadTimeout(5).setCipher("ECC-SM4-SM3");
        List<Integer> errors = new ArrayList<>();
        multi.setResultCallback((url, errcode, response) -> { errors.add(errcode); return 0; }).execute();
        multi.close();
        assertEquals(Arrays.asList(CURLCode.CURLE_SSL_CIPHER.intValue()), errors);
    }

    @Test
    public void httpsRequestAndMdmPutSendCookiesToTrustedHostsOnly() throws Exception {
        Map<String, String> cookie = new HashMap<>();
        cookie.put("TWFID", "42");
        assertEquals("TWFID=42", new JSONObject(new HttpsRequest().sendGetRequest(gateway.url("/mdm/info"), cookie, null, null)).getString("cookie"));
        InputStream in = new HttpsRequest().getInputStreamByRequest(gateway.url("/mdm/info"), cookie, null, null);
        assertEquals("TWFID=42", new JSONObject(new String(HttpConnect.readStream(in), StandardCharsets.UTF_8)).getString("cookie"));
        HttpConnect mdm = new HttpConnect().setCookie(gateway.url("/"), "TWFID", "42");
        JSONObject put = new JSONObject(new String(mdm.requestWithURL(gateway.url("/mdm/checkin"), "<plist/>".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        assertEquals("PUT", put.getString("method"));
        assertEquals("TWFID=42", put.getString("cookie"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("TWFID=42"));
        }

        // a name the certificate doesn't carry, then a certificate the device doesn't trust
        assertNull(new HttpsRequest().sendGetRequest(gateway.url("/mdm/info").replace("127.0.0.1", "localhost"), cookie, null, null));
        tearDownTrust();
        assertNull(new HttpsRequest().sendGetRequest(gateway.url("/mdm/info"), cookie, null, null));
        try {
            mdm.requestWithURL(gateway.url("/mdm/checkin"), new byte[0]);
            fail("untrusted certificate accepted");
        } catch (SSLHandshakeException expected) {
        }
    }

    @Test
    public void curlCodeDescribesUnlistedCodesAndRegions() throws Exception {
        assertEquals("Unknown error. Error Code:94)", CURLCode.getCodeDesc(94));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "419"));
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null)) {
            assertEquals("Unknown error", Class.forName(CURLCode.ErrorDesc.class.getName(), true, fresh).getField("CURLE_NONE").get(null));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void httpsRequestMultiRequestAndFileInParts() throws Exception {
        Map<String, String> cookie = new HashMap<>();
        cookie.put("TWFID", "42");
        JSONObject post = new JSONObject(new HttpsRequest().sendPOSTRequest(gateway.url("/mdm/report"), cookie, "a=1&b=2", null, null));
        assertEquals("POST", post.getString("method"));
        assertEquals("TWFID=42", post.getString("cookie"));
        assertEquals("a=1&b=2", post.getString("body"));
        assertEquals("/mdm/info", new JSONObject(new HttpsRequest().sendGetRequest(gateway.url("/mdm/info"), null, null, null)).getString("path"));

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        List<String> results = new ArrayList<>();
        MultiHttpRequest multi = MultiHttpRequest.get(Arrays.asList(gateway.url("/a"), "https://127.0.0.1:" + closed + "/b"));
        multi.setConnectTimeout(5).setResultCallback((url, errcode, response) -> {
            try {
                results.add(errcode + " " + (response == null ? null : new JSONObject(response.getResponse()).getString("path")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return 0;
        });
        assertEquals(0, multi.execute());
        multi.close();
        assertEquals(Arrays.asList("0 /a", CURLCode.CURLE_COULDNT_CONNECT.intValue() + " null"), results);

        File file = File.createTempFile("report", ".txt");
        Files.write(file.toPath(), "device log".getBytes(StandardCharsets.UTF_8));
        ShadowNativeStorage.put("Data:settings.userName", "alice");
        HttpConnect upload = new HttpConnect();
        upload.setUploadFile(file);
        JSONArray parts = new JSONObject(upload.requestStringWithURL(gateway.url("/upload"), params, "POST")).getJSONArray("parts");
        List<String> got = new ArrayList<>();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject p = parts.getJSONObject(i);
            got.add(p.getString("name") + "=" + p.optString("filename", "") + ":" + p.getString("content"));
        }
        assertTrue(got.toString(), got.containsAll(Arrays.asList("user=:alice+b", "user=:alice", "vpn=:unknown",
                "file=" + file.getName() + ":device log")));
    }
}
