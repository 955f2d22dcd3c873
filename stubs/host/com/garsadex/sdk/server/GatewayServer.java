/* Stand-in for the SDK gateway's web side (the VPN/SDP gateway, which can't be had): MockWebServer over TLS on
   127.0.0.1, with a self-signed certificate made for the run by the JDK's keytool. It answers each request with what it
   received (method, path with query, cookies, body or multipart parts) as JSON, and gives a request that brings no
   TWFID session cookie a new one. A log upload (UPLOAD_LOG) is taken only with the TWFID of a session that the core's
   stand-in signed in (else 403); the zip it carries is kept in logs. */
package com.garsadex.sdk.server;

import libemmsdk.ShadowMobileSecurity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GatewayServer implements Closeable {
    private static final char[] PASS = "gateway".toCharArray();
    private static final String UPLOAD_LOG = "/por/upload_log.csp";
    private static KeyStore sKeyStore;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    public final X509Certificate certificate;
    /** Log zips uploaded by a live session (file name -> bytes). */
    public final Map<String, byte[]> logs = new ConcurrentHashMap<>();

    public GatewayServer() throws IOException, GeneralSecurityException, InterruptedException {
        KeyStore ks = keyStore();
        certificate = (X509Certificate) ks.getCertificate("gateway");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server.useHttps(ctx.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    private static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException, InterruptedException {
        if (sKeyStore == null) {
            File file = File.createTempFile("gateway", ".p12");
            file.delete();
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "gateway", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, PASS);
            }
            file.delete();
            sKeyStore = ks;
        }
        return sKeyStore;
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getPort() + path;
    }

    private MockResponse answer(RecordedRequest r) throws JSONException {
        String cookie = r.getHeader("Cookie");
        String type = r.getHeader("Content-Type");
        byte[] bytes = r.getBody().readByteArray();
        String body = new String(bytes, StandardCharsets.UTF_8);
        boolean upload = r.getPath().startsWith(UPLOAD_LOG);
        if (upload) {
            String user = ShadowMobileSecurity.sessions.get(cookie == null ? "" : cookie.replaceAll("(.*;\\s*)?TWFID=([^;]*).*", "$2"));
            if (user == null) {
                return new MockResponse().setResponseCode(403);
            }
            body = new String(bytes, StandardCharsets.ISO_8859_1);
        }
        JSONObject echo = new JSONObject().put("method", r.getMethod()).put("path", r.getPath())
                .put("cookie", cookie == null ? "" : cookie);
        if (type != null && type.startsWith("multipart/form-data; boundary=")) {
            JSONArray parts = new JSONArray();
            for (String part : body.split("--" + type.substring(type.indexOf('=') + 1))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String content = part.substring(end + 4, part.length() - 2);
                JSONObject o = new JSONObject().put("name", attr(head, "name")).put("content", content);
                if (head.contains("filename=")) {
                    o.put("filename", attr(head, "filename"));
                    if (upload) {
                        logs.put(attr(head, "filename"), content.getBytes(StandardCharsets.ISO_8859_1));
                        o.put("content", content.length() + " bytes");
                    }
                }
                parts.put(o);
            }
            echo.put("parts", parts);
        } else {
            echo.put("body", body);
        }
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/json").setBody(echo.toString());
        if (cookie == null || !cookie.matches("(.*;\\s*)?TWFID=.*")) {
            response.addHeader("Set-Cookie", "TWFID=" + Long.toHexString(random.nextLong()) + "; path=/");
        }
        return response;
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"") + name.length() + 3;
        return head.substring(i, head.indexOf('"', i));
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
