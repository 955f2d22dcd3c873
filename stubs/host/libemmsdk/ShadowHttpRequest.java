/* Stand-in for libemmsdk's HTTP layer (libcurl inside the maker's native core, which can't be had) behind
 * com.garsadex.sdk.https.HttpRequest: each transfer is done for real with java.net (HttpURLConnection): the GET
 * parameters as query, the POST body, data, data source (read through the request's dispatchDataSource* calls) or the
 * file in multipart parts, request headers, cookies, keep-alive, redirects, timeouts and a PKCS#12 client certificate
 * as set; the response's headers, cookies and body, which goes to the data target (dispatchDataTarget*) when one is set,
 * with progress to the download listener. Over https the server certificate goes to the request's CertificateVerifier
 * (an SSLSession with its PEM and SHA-256 digest), whose refusal fails the handshake; java.net has no GM TLS, so a GM
 * version or a cipher list of only SM suites fails as libcurl without them does. A failed transfer throws
 * HttpException with libcurl's code (CURLCode). Handles are keys of one table, shared with the other HTTP shadows. */
package libemmsdk;

import com.garsadex.sdk.https.CURLCode;
import com.garsadex.sdk.https.FileInfo;
import com.garsadex.sdk.https.HttpException;
import com.garsadex.sdk.https.HttpRequest;
import com.garsadex.sdk.https.SSLSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@Implements(HttpRequest.class)
public class ShadowHttpRequest {
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    static long put(Object o) {
        long h = lastHandle.incrementAndGet();
        handles.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T of(long h) {
        return (T) handles.get(h);
    }

    static void remove(long h) {
        handles.remove(h);
    }

    /** Calls a private Java method of the object behind a weak global ref, as JNI does. */
    static Object upcall(long weakRef, String name, Class<?>[] types, Object... args) {
        Object self = ((WeakReference<?>) of(weakRef)).get();
        try {
            Method m = self.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(self, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(X509Certificate cert) throws CertificateException {
        try {
            return HttpRequest.toHexString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    @Resetter
    public static void reset() {
        handles.clear();
    }

    /** One libcurl easy transfer and, once performed, its response. */
    static class Transfer {
        final String url;
        final String method;
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body;
        Map<String, String> file;
        String cookies = "";
        String cipher = "";
        long gmVersion;
        boolean keepAlive = true;
        boolean followRedirects;
        int connectTimeout = HttpRequest.DEFAULT_CONNECT_TIME, readTimeout = HttpRequest.DEFAULT_READ_WRITE_TIME;
        long verifierRef, sourceRef, targetRef, progressRef;
        final Map<String, String> requestHeaders = new LinkedHashMap<>();
        final Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        KeyManager[] keyManagers;
        boolean certProblem;
        boolean refused;
        int code;
        String headers;
        byte[] data;

        Transfer(String url, String method, String[] keys, String[] values) {
            this.url = url;
            this.method = method;
            for (int i = 0; keys != null && i < keys.length; i++) {
                params.put(keys[i], values[i]);
            }
        }

        void perform() {
            if (data != null) {
                return;
            }
            try {
                String target = url;
                byte[] out = null;
                String type = "application/x-www-form-urlencoded";
                if ("GET".equals(method)) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        target += (target.indexOf('?') < 0 ? "?" : target.endsWith("?") || target.endsWith("&") ? "" : "&")
                                + URLEncoder.encode(e.getKey(), "UTF-8") + '=' + URLEncoder.encode(e.getValue(), "UTF-8");
                    }
                } else if (file != null) {
                    String boundary = file.getOrDefault(FileInfo.FILE_PART, "");
                    boundary = boundary.isEmpty() ? "----emmsdk" + System.nanoTime() : boundary;
                    type = "multipart/form-data; boundary=" + boundary;
                    out = multipart(boundary);
                } else if (body != null) {
                    out = body;
                } else if (sourceRef != 0) {
                    int size = (Integer) upcall(sourceRef, "dispatchDataSourceGetSize", new Class<?>[0]);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    ByteBuffer buf = ByteBuffer.allocate(16384);
                    for (int n; b.size() < size && (n = (Integer) upcall(sourceRef, "dispatchDataSourceOnRead",
                            new Class<?>[] {ByteBuffer.class}, buf.clear())) > 0; ) {
                        b.write(buf.array(), 0, n);
                    }
                    out = b.toByteArray();
                } else if (!params.isEmpty()) {
                    StringBuilder b = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                    }
                    out = b.toString().getBytes(StandardCharsets.UTF_8);
                }
                if (certProblem) {
                    throw new HttpException(CURLCode.CURLE_SSL_CERTPROBLEM.intValue(), "client certificate unusable");
                }
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                if (c instanceof HttpsURLConnection) {
                    if (gmVersion != 0 || cipher.matches("[^:]*SM[^:]*(:[^:]*SM[^:]*)*")) {
                        CURLCode cc = gmVersion != 0 ? CURLCode.CURLE_SSL_CONNECT_ERROR : CURLCode.CURLE_SSL_CIPHER;
                        throw new HttpException(cc.intValue(), cc + ": no GM TLS for " + (gmVersion != 0 ? "version " + gmVersion : cipher));
                    }
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    ctx.init(keyManagers, new TrustManager[] {new Verifier(this)}, null);
                    ((HttpsURLConnection) c).setSSLSocketFactory(ctx.getSocketFactory());
                    ((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
                }
                c.setRequestMethod(method);
                c.setInstanceFollowRedirects(followRedirects);
                c.setConnectTimeout(connectTimeout * 1000);
                c.setReadTimeout(readTimeout * 1000);
                c.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
                if (!cookies.isEmpty()) {
                    c.setRequestProperty("Cookie", cookies);
                }
                if (out != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", type);
                }
                requestHeaders.forEach(c::setRequestProperty);
                if (out != null) {
                    try (OutputStream os = c.getOutputStream()) {
                        os.write(out);
                    }
                }
                code = c.getResponseCode();
                StringBuilder h = new StringBuilder(c.getHeaderField(0)).append("\r\n");
                for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
                    h.append(c.getHeaderFieldKey(i)).append(": ").append(c.getHeaderField(i)).append("\r\n");
                    responseHeaders.computeIfAbsent(c.getHeaderFieldKey(i), k -> new ArrayList<>()).add(c.getHeaderField(i));
                }
                headers = h.append("\r\n").toString();
                InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
                long total = Math.max(c.getContentLengthLong(), 0), done = 0;
                if (targetRef != 0) {
                    upcall(targetRef, "dispatchDataTargetReset", new Class<?>[0]);
                    upcall(targetRef, "dispatchDataTargetSetSize", new Class<?>[] {int.class}, (int) total);
                }
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buf = new byte[16384];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    if (targetRef == 0) {
                        got.write(buf, 0, n);
                    } else if ((Integer) upcall(targetRef, "dispatchDataTargetOnWrite", new Class<?>[] {ByteBuffer.class},
                            ByteBuffer.wrap(buf, 0, n)) != n) {
                        throw new HttpException(CURLCode.CURLE_WRITE_ERROR.intValue(), "the data target took less than it got");
                    }
                    if (progressRef != 0 && (Integer) upcall(progressRef, "dispatchProgressUpdated",
                            new Class<?>[] {long.class, long.class}, done += n, total) != 0) {
                        throw new HttpException(CURLCode.CURLE_ABORTED_BY_CALLBACK.intValue(), "stopped by the progress listener");
                    }
                }
                data = got.toByteArray();
                c.disconnect();
            } catch (IOException e) {
                CURLCode cc = refused ? CURLCode.CURLE_PEER_FAILED_VERIFICATION
                        : e instanceof UnknownHostException ? CURLCode.CURLE_COULDNT_RESOLVE_HOST
                        : e instanceof ConnectException || e instanceof NoRouteToHostException ? CURLCode.CURLE_COULDNT_CONNECT
                        : e instanceof SocketTimeoutException ? CURLCode.CURLE_OPERATION_TIMEDOUT
                        : e instanceof SSLException ? CURLCode.CURLE_SSL_CONNECT_ERROR
                        : e instanceof MalformedURLException ? CURLCode.CURLE_URL_MALFORMAT
                        : CURLCode.CURLE_RECV_ERROR;
                throw new HttpException(cc.intValue(), cc + ": " + e.getMessage());
            } catch (java.security.GeneralSecurityException e) {
                throw new HttpException(CURLCode.CURLE_SSL_CONNECT_ERROR.intValue(), e.toString());
            }
        }

        private byte[] multipart(String boundary) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            StringBuilder fields = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                fields.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            for (String pair : (fields + file.getOrDefault(FileInfo.FILE_EXTRA_BODY, "")).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    b.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.substring(0, eq)
                            + "\"\r\n\r\n" + pair.substring(eq + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            String path = file.get(FileInfo.FILE_PATH);
            String mime = file.getOrDefault(FileInfo.FILE_TYPE, "");
            try {
                byte[] content = Files.readAllBytes(Paths.get(path));
                b.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + Paths.get(path).getFileName() + "\"\r\nContent-Type: "
                        + (mime.isEmpty() ? "application/octet-stream" : mime) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                b.writeBytes(content);
            } catch (IOException e) {
                throw new HttpException(CURLCode.CURLE_READ_ERROR.intValue(), "cannot read " + path);
            }
            b.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return b.toByteArray();
        }
    }

    /** The TLS peer check: without a verifier the core accepts any certificate. */
    static class Verifier implements X509TrustManager {
        private final Transfer t;

        Verifier(Transfer t) {
            this.t = t;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (t.verifierRef == 0) {
                return;
            }
            String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(chain[0].getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            if (!(Boolean) upcall(t.verifierRef, "dispatchCertificateVerifier", new Class<?>[] {SSLSession.class},
                    new SSLSession(pem, digest(chain[0])))) {
                t.refused = true;
                throw new CertificateException("certificate refused by the verifier");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    @Implementation
    protected static long createWeakGlobalRefNative(Object weakSelf) {
        return put(new WeakReference<>(weakSelf));
    }

    @Implementation
    protected static long getNative(String url, String[] keyArray, String[] valueArray) {
        return put(new Transfer(url, "GET", keyArray, valueArray));
    }

    @Implementation
    protected static long postNative(String url, String[] keyArray, String[] valueArray) {
        return put(new Transfer(url, "POST", keyArray, valueArray));
    }

    @Implementation
    protected static void destroyObjectNative(long resource, int type) {
        remove(resource);
    }

    @Implementation
    protected static void setPostBodyNative(long resource, String body) {
        ShadowHttpRequest.<Transfer>of(resource).body = body.getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected static void setPostDataNative(long resource, byte[] data) {
        ShadowHttpRequest.<Transfer>of(resource).body = data.clone();
    }

    @Implementation
    protected static void setRequestHeaderNative(long resource, String key, String value) {
        ShadowHttpRequest.<Transfer>of(resource).requestHeaders.put(key, value);
    }

    @Implementation
    protected static void setReadTimeoutNative(long resource, int readTimeout) {
        ShadowHttpRequest.<Transfer>of(resource).readTimeout = readTimeout;
    }

    @Implementation
    protected static long setDataSourceNative(long resource, long weakRef, boolean isNull) {
        ShadowHttpRequest.<Transfer>of(resource).sourceRef = isNull ? 0 : weakRef;
        return isNull ? 0 : put(weakRef);
    }

    @Implementation
    protected static long setDataTargetNative(long resource, long weakRef, boolean isNull) {
        ShadowHttpRequest.<Transfer>of(resource).targetRef = isNull ? 0 : weakRef;
        return isNull ? 0 : put(weakRef);
    }

    @Implementation
    protected static void setDownloadProgressListenerNative(long resource, long weakRef, boolean isNull) {
        ShadowHttpRequest.<Transfer>of(resource).progressRef = isNull ? 0 : weakRef;
    }

    @Implementation
    protected static void setPostFileNative(long resource, String[] param, String[] file) {
        Transfer t = of(resource);
        t.file = new LinkedHashMap<>();
        for (int i = 0; i < param.length; i++) {
            t.file.put(param[i], file[i]);
        }
    }

    @Implementation
    protected static void setCookiesNative(long resource, String cookies) {
        ShadowHttpRequest.<Transfer>of(resource).cookies = cookies;
    }

    @Implementation
    protected static void setCipherNative(long resource, String cipher) {
        ShadowHttpRequest.<Transfer>of(resource).cipher = cipher;
    }

    @Implementation
    protected static void setGMVersionNative(long resource, long version) {
        ShadowHttpRequest.<Transfer>of(resource).gmVersion = version;
    }

    @Implementation
    protected static void setKeepAliveNative(long resource, boolean keepAlive) {
        ShadowHttpRequest.<Transfer>of(resource).keepAlive = keepAlive;
    }

    @Implementation
    protected static void setFollowRedirectsNative(long resource, boolean follow) {
        ShadowHttpRequest.<Transfer>of(resource).followRedirects = follow;
    }

    @Implementation
    protected static void setConnectTimeoutNative(long resource, int connectTimeout) {
        ShadowHttpRequest.<Transfer>of(resource).connectTimeout = connectTimeout;
    }

    @Implementation
    protected static long setCertificateVerifierNative(long resource, long verifier, boolean isNull) {
        ShadowHttpRequest.<Transfer>of(resource).verifierRef = isNull ? 0 : verifier;
        return isNull ? 0 : put(verifier);
    }

    /** Type 0 (CertType.CERT_TYPE_BUS) is a PKCS#12 file; java.net has no GM (SM2) certificates. */
    @Implementation
    protected static void setCertNative(long resource, String certFilePath, String password, int type) {
        Transfer t = of(resource);
        try (InputStream in = new FileInputStream(certFilePath)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            t.keyManagers = kmf.getKeyManagers();
            t.certProblem = type != 0;
        } catch (IOException | java.security.GeneralSecurityException e) {
            t.certProblem = true;
        }
    }

    @Implementation
    protected static long getResponseCodeNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return t.code;
    }

    @Implementation
    protected static String getHeadersNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return t.headers;
    }

    @Implementation
    protected static String getResponseNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return new String(t.data, StandardCharsets.UTF_8);
    }

    @Implementation
    protected static String getCookiesNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return t.responseHeaders.getOrDefault("Set-Cookie", List.of()).stream().map(c -> c.split(";")[0])
                .collect(Collectors.joining("; "));
    }

    @Implementation
    protected static String[][] getHeaderListNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return t.responseHeaders.entrySet().stream()
                .map(e -> Stream.concat(Stream.of(e.getKey()), e.getValue().stream()).toArray(String[]::new)).toArray(String[][]::new);
    }

    @Implementation
    protected static long getInputStreamNative(long resource) {
        Transfer t = of(resource);
        t.perform();
        return put(new ByteArrayInputStream(t.data));
    }
}
