/*
 * Sends HTTP and HTTPS requests and returns the response body. Byte-array PUT methods open an
 * HttpURLConnection through makeHttpConn; the map-based POST and GET methods build an HttpRequest
 * instead. Each instance reads the anti-MITM flag, GM version and cipher from DataStorageManager
 * once, at construction, and also holds a header map and a cookie list. By default that list is
 * the static sGlobalCookieList, so all instances share cookies until setUseIsolatedCookie gives
 * one its own list. Setters must run before the request that should use them; most return this so
 * they can be chained.
 */
package com.garsadex.sdk.https;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.util.VpnUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpConnect {

	public static final String TAG = "HttpConnect";
	/**
	 * Starting value of timeOut. It is passed only to HttpRequest.setConnectTimeout.
	 */
	public static final int DEFAULT_CONNECT_TIME = 10;
	/**
	 * Used by makeHttpConn for both the connect and the read timeout of HttpURLConnection, which
	 * take milliseconds, so each is ten seconds.
	 */
	public static final int DEFAULT_MDM_CONNECT_TIME = 10000;
	/**
	 * One list shared by every instance whose mCookieList still points here. A cookie added
	 * through one such instance appears in the Cookie header of all the others.
	 */
	public static final List<BasicClientCookie> sGlobalCookieList = new ArrayList<BasicClientCookie>();

	/**
	 * Read only by the HttpRequest-based request methods. The PUT methods take their own timeout.
	 * setConnectTimeout never lets it drop to zero or below.
	 */
	public int timeOut = DEFAULT_CONNECT_TIME;

	public boolean isUseCache = true;
	public boolean isDoOutput = true;
	/**
	 * Headers copied onto each HttpURLConnection by applyRequestHeader. Keys are case-sensitive
	 * here, so "connection" and "Connection" are separate entries.
	 */
	public Map<String, String> headMap = new HashMap<String, String>();
	/**
	 * Written only by the byte-array PUT methods. Each call resets it to -1, then stores the
	 * status if getResponseCode succeeds.
	 */
	public int responseCode = -1;
	/**
	 * When non-null, makeHttpConn uses this context for HTTPS instead of building a TLS context
	 * with PlatformTrustManager.
	 */
	public SSLContext sslContext = null;

	/**
	 * A non-null file switches a POST in the HttpRequest-based methods from a form body to a file
	 * upload.
	 */
	public File uploadFile = null;
	public boolean isAddDevParam = true;

	public boolean mAntiMITMEnable = false;
	public long mGmVersion = 0;
	public String mCipher = null;
	public boolean mIsKeepAlive = true;
	/**
	 * Starts as the shared global list. setUseIsolatedCookie replaces it with a private list, and
	 * every cookie read or write after that goes to the private list.
	 */
	public List<BasicClientCookie> mCookieList = sGlobalCookieList;

	public enum IsolatedCookieMode {
		/** 拷贝现有的全局Cookie列表 */
		COPY_GLOBAL_COOKIES,

		/** 清除现有的cookie列表 */
		CLEAR_EXIST_COOKIES
	}

	public HttpConnect() {
		addRequestHeader("User-Agent",
				"Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		// Below Gingerbread, keep-alive is turned off process-wide through the system property,
		// and the connection is also asked to close. On newer platforms, keep-alive is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			System.setProperty("http.keepAlive", "false");
			addRequestHeader("connection", "close");
		} else {
			addRequestHeader("connection", "keep-alive");
		}
		this.sslContext = null;
		// These three values are read once, here. Later changes in storage reach this instance
		// only through the matching setters.
		mAntiMITMEnable = DataStorageManager.getInstance().isAntiMITMOpen();
		mGmVersion = DataStorageManager.getInstance().getGMVersion();
		mCipher = DataStorageManager.getInstance().getAuthCipher();
	}

	public static void initializeCookies() {
		SFLogN.info(TAG, "clear cookielist");
		// Clears only the shared list. Instances already switched to an isolated list keep their
		// cookies.
		HttpConnect.sGlobalCookieList.clear();
	}

	public static boolean isHttpAddr(String url) {
		if (url.toLowerCase().indexOf("http://") == 0)
			return true;
		else
			return false;
	}

	public static boolean isHttpsAddr(String url) {
		if (url.toLowerCase().indexOf("https://") == 0)
			return true;
		else
			return false;
	}

	public static Map<String, String> makeUrlEncodeMap(
			Map<String, String> params) {
		// A null params map gives an empty map. Null values become "", other values go through
		// single-argument URLEncoder.encode, and keys are copied unencoded.
		Map<String, String> outParams = new HashMap<String, String>();

		if (params != null) {
			Iterator<String> iterator = params.keySet().iterator();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next();
				if (params.get(key) == null) {
					outParams.put(key, "");
				} else {
					outParams.put(key, URLEncoder.encode(params.get(key)));
				}
			}
		}
		return outParams;
	}

	// Encode the post params as a url-encoded query string
	public static StringBuilder makeStringBuilder(Map<String, String> params) {
		// Builds a form body. For example, {a:"1 2", b:null} gives "a=1+2&b=", with pairs in
		// HashMap iteration order. Keys are not encoded, and a null map gives an empty builder.
		StringBuilder sb = new StringBuilder();

		if (params == null)
			return sb;

		Iterator<String> iter = params.keySet().iterator();
		String key;
		while (iter.hasNext()) {
			key = iter.next();

			if (sb.length() != 0)
				sb.append('&');

			sb.append(key);
			sb.append('=');

			if (params.get(key) == null) {
				sb.append("");
			} else {
				sb.append(URLEncoder.encode(params.get(key)));
			}
		}
		return sb;
	}

	/**
	 * Drains the stream in 4096-byte chunks into memory and returns every byte read.
	 */
	public static byte[] readStream(InputStream inputStream) {
		byte[] readBuffer = new byte[4096];
		int readLength = 0;
		BufferedInputStream bis = null;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			bis = new BufferedInputStream(inputStream);
			// read returns -1 at end of stream, which ends the loop. It cannot return 0 here
			// because the requested length is never 0.
			while ((readLength = bis.read(readBuffer, 0, readBuffer.length)) > 0) {
				bao.write(readBuffer, 0, readLength);
			}
		} catch (Exception e) {
			// A read failure is only logged. The caller gets whatever bytes arrived before it, not
			// an exception.
			SFLogN.error(TAG, "read content fail,%s", e.getMessage());
		} finally {
			// Closing the buffered wrapper also closes the stream passed in, so callers must not
			// reuse it.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					// a failed close is passed on to the caller unchecked
					throw sneakyThrow(e);
				}
			}
		}

		return bao.toByteArray();
	}

	/**
	 * The unchecked cast to T lets a checked exception leave without a throws clause. The
	 * RuntimeException return type only lets callers write "throw sneakyThrow(e)"; the method
	 * never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Copies only the name, value and domain. Path, expiry and other attributes of the source are
	 * not carried over.
	 */
	public static BasicClientCookie cloneCookie(BasicClientCookie cookie) {
		BasicClientCookie newCookie = new BasicClientCookie(cookie.getName(),
				cookie.getValue());
		newCookie.setDomain(cookie.getDomain());

		return newCookie;
	}

	/**
	 * Joins name=value pairs for every cookie whose domain equals the request host. A null or
	 * unparsable URL gives "".
	 */
	private String makeCookiesString(String srcUrl) {
		String curCookies = "";

		if (srcUrl == null) {
			return curCookies;
		}

		URL url = null;
		try {
			url = new URL(srcUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return curCookies;
		}
		// Matching is exact string equality with the lower-cased host. A cookie stored for "a.b"
		// is sent to host "a.b" but not to "x.a.b".
		String host = url.getHost().toLowerCase();
		StringBuilder sb = new StringBuilder();
		for (BasicClientCookie cookie : mCookieList) {
			if (cookie == null) {
				delCookie(cookie);
				SFLogN.info(TAG, "cookie is null");
			} else if (cookie.getDomain().equals(host)) {
				// Pairs are separated by ';' with no space. For example, two matches give
				// "sid=1;lang=en".
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(cookie.getName());
				sb.append('=');
				sb.append(cookie.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Appends name=value without encoding either part. For example, "p" becomes "p?a=1", "p?"
	 * becomes "p?a=1", and "p?b=2" becomes "p?b=2&a=1".
	 */
	public static String addParam(String url, String name, String value) {
		StringBuilder sb = new StringBuilder(url);
		String splitChar = "&";
		if (url.indexOf('?') == -1) {
			splitChar = "?";
		}else if(url.endsWith("?")||url.endsWith("&")){
			splitChar = "";
		}

		sb.append(splitChar).append(name).append("=").append(value);
		return sb.toString();
	}

	/**
	 * A null name is ignored. Putting a name that already exists replaces its earlier value.
	 */
	public void addRequestHeader(String name, String value) {
		if (name == null)
			return;

		if (headMap.containsKey(name))
			headMap.remove(name);
		headMap.put(name, value);
	}

	/**
	 * Adds a Cookie header only when at least one stored cookie matches the connection's host.
	 */
	private void applyCookieHeader(HttpURLConnection http) {
		String cookies = makeCookiesString(http.getURL().toString());
		if (cookies.length() > 0)
			http.addRequestProperty("Cookie", cookies);
	}

	/**
	 * Applies headMap first, then the Cookie header. makeHttpConn calls this before connect,
	 * because request properties cannot change after connecting.
	 */
	private void applyRequestHeader(HttpURLConnection http) {
		if (http == null)
			return;

		Iterator<String> iterator = headMap.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			http.setRequestProperty(key, headMap.get(key));
		}
		applyCookieHeader(http);
	}

	/**
	 * Folds every Set-Cookie header of the response into mCookieList, keyed by name plus
	 * lower-cased host. Attributes such as Path or Expires are dropped.
	 */
	private void readResponseHeader(HttpURLConnection http) {
		if (http == null)
			return;

		List<String> cookieHeader = http.getHeaderFields().get("set-cookie");

		if (cookieHeader == null)
			return;

		for (String e : cookieHeader) {

			String[] pairs = e.split(";");
			// Only the part before the first ';' counts. "sid=abc; Path=/" gives key "sid" and
			// value "abc". "a=b=c" (three parts) and "a=" (one part) are skipped.
			String[] pair = pairs[0].split("=");

			if (pair.length != 2) {
				continue;
			} else {
				String key = pair[0];

				String value = pair[1];
				boolean isExist = false;

				for(Iterator<BasicClientCookie> iter=mCookieList.iterator();iter.hasNext();) {
					BasicClientCookie c = iter.next();

					if (c.getName().equals(key)
							&& c.getDomain().equals(
									http.getURL().getHost()
											.toLowerCase())) {
						// A value of "deleted", in any case, removes the stored cookie instead of
						// updating it.
						if (value.toLowerCase().equals("deleted")) {
							iter.remove();
						} else {
							c.setValue(value);
						}
						isExist = true;
						break;
					}
				}
				// 如果不存在，则添加
				if (!isExist) {
					BasicClientCookie newCookie = new BasicClientCookie(key,
							value);
					newCookie.setDomain(http.getURL().getHost()
							.toLowerCase());
					addCookie(newCookie);
				}
			}
		}

	}

	/**
	 * Sends data as the body of a PUT with the fixed ten-second timeouts and returns the response
	 * body. An empty URL, a failed connection or a non-200 status throws.
	 */
	public byte[] requestWithURL(String srcUrl, byte[] data)
			throws Exception {
		this.responseCode = -1;
		if (TextUtils.isEmpty(srcUrl)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			throw new Exception("MdmNetWork -> Url is empty.");
		}
		String tmpUrl = srcUrl;
		HttpURLConnection conn = null;
		boolean isHttps = false;
		if (isHttpsAddr(tmpUrl)) {
			isHttps = true;
		} else if (!isHttpAddr(tmpUrl)) {
			tmpUrl = "http://" + tmpUrl;
		}

		conn = makeHttpConn(tmpUrl, "PUT", DEFAULT_MDM_CONNECT_TIME, true, this.isUseCache, isHttps);
		if (conn == null) {
			SFLogN.warn(TAG, "make http connection failed");
			throw new Exception("MdmNetWork -> Http connection failed.");
		}
		// Set after makeHttpConn applied headMap, so these values replace any header map entry
		// with the same name on the connection.
		conn.setRequestProperty("Connection", "Close");
		conn.setRequestProperty("Content-Type",
				"application/x-apple-aspen-mdm; charset=UTF-8");

		// 连接至服务器
		conn.connect();

		// 获取输出流
		OutputStream os = conn.getOutputStream();

		// 写输出流
		os.write(data);
		os.flush();

		byte[] responseData = null;

		// 获取Response Code，没有接受到HTTP 200则认为无效数据
		try {
			// The Exception for a non-200 status is not an IOException, so it passes this catch
			// and reaches the caller. Only an IOException from getResponseCode is logged, and the
			// body is still read after it.
			this.responseCode = conn.getResponseCode();
			if (this.responseCode != HttpsURLConnection.HTTP_OK) {
				throw new Exception("MdmNetWork -> Http connection failed, the response code is " + this.responseCode);
			}
		} catch (IOException ex) {
			SFLogN.error(TAG, "fail to get Response Code,%s", ex.getMessage());
		}

		// 获取输入流，读取Response Body
		try {
			// readStream swallows read errors, so a broken body yields the bytes read so far. An
			// IOException from getInputStream itself leaves responseData null.
			responseData = HttpConnect.readStream(conn.getInputStream());
		} catch (IOException ex) {
			SFLogN.error(TAG, "get response fail,%s", ex.getMessage());
		}

		// 关闭连接以便释放一些系统资源
		conn.disconnect();

		return responseData;
	}

	/**
	 * Same flow as the two-argument PUT, except that time, in milliseconds, sets both the connect
	 * and the read timeout.
	 */
	public byte[] requestWithURL(String srcUrl, byte[] data, int time)
			throws Exception {
		this.responseCode = -1;
		if (TextUtils.isEmpty(srcUrl)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			throw new Exception("MdmNetWork -> Url is empty.");
		}
		String tmpUrl = srcUrl;
		HttpURLConnection conn = null;
		boolean isHttps = false;
		if (isHttpsAddr(tmpUrl)) {
			isHttps = true;
		} else if (!isHttpAddr(tmpUrl)) {
			tmpUrl = "http://" + tmpUrl;
		}

		conn = makeHttpConn(tmpUrl, "PUT", time, true, this.isUseCache, isHttps);
		if (conn == null) {
			SFLogN.warn(TAG, "make http connection failed");
			throw new Exception("MdmNetWork -> Http connection failed.");
		}
		conn.setRequestProperty("Connection", "Close");
		conn.setRequestProperty("Content-Type",
				"application/x-apple-aspen-mdm; charset=UTF-8");

		// 连接至服务器
		conn.connect();

		// 获取输出流
		OutputStream os = conn.getOutputStream();

		// 写输出流
		os.write(data);
		os.flush();

		byte[] responseData = null;

		// 获取Response Code，没有接受到HTTP 200则认为无效数据
		try {
			this.responseCode = conn.getResponseCode();
			if (this.responseCode == HttpsURLConnection.HTTP_OK) {

			} else {
				throw new Exception("MdmNetWork -> Http connection failed, the response code is " + this.responseCode);
			}

		} catch (IOException ex) {
			SFLogN.error(TAG, "fail to get Response Code,%s", ex.getMessage());
		}

		// 获取输入流，读取Response Body
		try {
			responseData = HttpConnect.readStream(conn.getInputStream());
		} catch (IOException ex) {
			SFLogN.error(TAG, "get response fail,%s", ex.getMessage());
		}

		// 关闭连接以便释放一些系统资源
		conn.disconnect();

		return responseData;
	}

	/**
	 * A PUT variant that reports failure by returning null, not by throwing. This happens for an
	 * empty URL, a failed connection or a non-200 status.
	 */
	public byte[] requestWithURL(String srcUrl, byte[] data, File certFile)
			throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		this.responseCode = -1;
		if (TextUtils.isEmpty(srcUrl)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			return null;
		}
		String tmpUrl = srcUrl;
		HttpURLConnection conn = null;
		boolean isHttps = false;
		if (isHttpsAddr(tmpUrl)) {
			isHttps = true;
		} else if (!isHttpAddr(tmpUrl)) {
			tmpUrl = "http://" + tmpUrl;
		}

		conn = makeHttpConn(tmpUrl, "PUT", DEFAULT_MDM_CONNECT_TIME, true, this.isUseCache, isHttps);
		if (conn == null) {
			SFLogN.warn(TAG, "make http connection failed");
			return null;
		}
		conn.setRequestProperty("Connection", "Close");
		conn.setRequestProperty("Content-Type",
				"application/x-apple-aspen-mdm; charset=UTF-8");

		// 连接至服务器
		conn.connect();

		// 获取输出流
		OutputStream os = conn.getOutputStream();

		// 写输出流
		os.write(data);

		// With a file, the body is data, then a single zero byte as separator, then the raw file
		// contents copied in 1024-byte chunks.
		if (certFile != null) {
			os.write("\0".getBytes());
			FileInputStream fis = new FileInputStream(certFile);
			byte[] buf = new byte[1024];
			int readBytes = 0;
			while ((readBytes = fis.read(buf, 0, buf.length)) > 0) {
				os.write(buf, 0, readBytes);
			}
			fis.close();
		}
		os.flush();

		byte[] responseData = null;

		// 获取Response Code，没有接受到HTTP 200则认为无效数据
		try {
			this.responseCode = conn.getResponseCode();
			// Logs the status under the error level, with the literal tag shown.
			SFLogN.error("response:::", this.responseCode + "");
			if (this.responseCode != HttpsURLConnection.HTTP_OK) {
				return null;
			}
		} catch (IOException ex) {
			SFLogN.error(TAG, "fail to get Response Code,%s", ex.getMessage());
		}

		// 获取输入流，读取Response Body
		try {
			responseData = HttpConnect.readStream(conn.getInputStream());
		} catch (IOException ex) {
			SFLogN.error(TAG, "get response fail,%s", ex.getMessage());
		}

		// 关闭连接以便释放一些系统资源
		conn.disconnect();

		return responseData;
	}

	/**
	 * 创建HTTP(S)连接，url为空时返回null
	 */
	public HttpURLConnection makeHttpConn(String url, String method,
			int timeOut, boolean isDoOutPut, boolean isUseCache, boolean isHttps)
			throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		// An empty or null url returns null before any connection is opened. Callers check for
		// null rather than catching an exception.
		HttpURLConnection urlConnection = null;
		if (url == null || url.length() == 0)
			return null;

		// For HTTPS, the connection gets a socket factory and a hostname verifier before any
		// request property is set.
		if (isHttps) {
			HttpsURLConnection u = (HttpsURLConnection) (new URL(url))
					.openConnection();
			SSLContext ctx = this.sslContext;

			// Without a preset context, each call builds a new TLS context. Server chains are then
			// checked by PlatformTrustManager against the platform's trusted roots.
			if (ctx == null) {
				TrustManager tm = new PlatformTrustManager();
				ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { tm }, new SecureRandom());
			}

			u.setSSLSocketFactory(ctx.getSocketFactory());
			u.setHostnameVerifier(new PlatformHostnameVerifier());
			urlConnection = u;
		} else {
			urlConnection = (HttpURLConnection) (new URL(url))
					.openConnection();
		}

		// The same value serves as connect and read timeout. Redirects are not followed, so a 3xx
		// comes back as the response code.
		urlConnection.setRequestMethod(method);
		urlConnection.setDoOutput(isDoOutPut);
		urlConnection.setUseCaches(isUseCache);
		urlConnection.setConnectTimeout(timeOut);
		urlConnection.setReadTimeout(timeOut);
		urlConnection.setInstanceFollowRedirects(false);
		applyRequestHeader(urlConnection);
		return urlConnection;
	}

	/**
	 * 请求网络数据
	 * 
	 * @param postParams
	 *            用户请求字段的名字和值对应的map
	 * @param url
	 *            服务器地址
	 * @param postType
	 *            POST 或者 GET
	 * @return byte[] 网络数据
	 */
	public byte[] requestBytesWithURL(String url, Map<String, String> postParams,
			String postType,String gmVersion) {
		// Only the string "1.1", in any case, maps to GM version 1; anything else gives 0, which
		// leaves the GM version unset. The cipher comes from mCipher, not from a parameter.
		return requestWithURL(url, postParams, postType, this.mCipher, "1.1".equalsIgnoreCase(gmVersion) ? 1 : 0);
	}

	/**
	 * Builds an HttpRequest, applies cipher, GM version, cookies, keep-alive and timeout, then
	 * returns the response text only for status 200. Other statuses raise HttpException carrying
	 * the code.
	 */
	public String requestForDkeyAuth(String url, Map<String, String> postParams, String postType,
			String clientCertData, CertType certType, String cipher, long gmCertVersion,
			String proxyUrl,String gmMode,CertEngineType certEngineType) {
		if (TextUtils.isEmpty(url)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			throw new SFException("Url is empty.");
		}

		String URL = url;
		if (!isHttpAddr(URL) && !isHttpsAddr(URL)) {
			URL = "http://" + URL;
		}

		// Every request carries emm=awork. With isAddDevParam set, dev and language follow, for
		// example "...?emm=awork&dev=android-phone&language=en_US".
		URL = addParam(URL, "emm", "awork");

		if (this.isAddDevParam) {
			String dev = VpnUtils.hasLargeScreen() ? "android-tablet" : "android-phone";
			URL = addParam(URL, "dev", dev);
			URL = addParam(URL, "language", VpnUtils.isChineseLocale() ? "zh_CN" : "en_US");
		}

		HttpRequest httpRequest = null;
		try {
			// postType must be exactly "POST" or "GET". Any other spelling, including lower case,
			// throws SFException.
			if (postType.equals("POST")) {
				if (this.uploadFile == null) {
					httpRequest = HttpRequest.post(URL);
					httpRequest.setPostBody(makeStringBuilder(postParams)
							.toString());
				} else {
					// Upload mode sends the encoded params to HttpRequest.post together with the
					// file. Stored user name and host values fall back to "unknown".
					Map<String, String> params = makeUrlEncodeMap(postParams);
					httpRequest = HttpRequest.post(URL, params);
					String name = DataStorageManager.getInstance()
							.getGlobalValue("settings.userName", "unknown");
					String vpn = DataStorageManager.getInstance()
							.getGlobalValue("key.string.VPN_HOST", "unknown");
					String mobile = Build.MODEL;
					// The values are inserted unencoded into the user/vpn/mobile string.
					String extraBody = String.format(Locale.getDefault(),
							"user=%s&vpn=%s&mobile=%s", name, vpn, mobile);
					FileInfo fileInfo = new FileInfo(this.uploadFile, extraBody);

					httpRequest.setPostFile(fileInfo);
				}

			} else if (postType.equals("GET")) {
				httpRequest = HttpRequest.get(URL, postParams);
			} else {
				throw new SFException("invalid http type!");
			}

			// An explicit cipher always wins. Otherwise, GM certificate engines get their engine's
			// cipher when it is non-empty, and RSA or unknown engines leave the cipher unset.
			if (!cipher.isEmpty()) {
				httpRequest.setCipher(cipher);
			} else {
				// 未指定密码算法时，根据证书引擎类型设置
				if (!CertEngineUtil.isCertTypeUnKnown(certEngineType)) {
					if (CertEngineUtil.isGMCert(certEngineType)) {//gmCert，设置相应密码
						String gmCipher = CertEngineUtil.getCipher(certEngineType);
						if (TextUtils.isEmpty(gmCipher)) {
							SFLogN.warn2(TAG, "cannot setCipher", "gmCipher is emtpy");
						} else {
							httpRequest.setCipher(gmCipher);
						}
					} else {//RSA证书，使用自动协商即可
						SFLogN.info(TAG, "RSA, auto negotiate cipher!");
					}
				} else {
					SFLogN.info(TAG, "No Certain CertType, set cipher later");
				}
			}

			// 0 means the GM version is not passed to HttpRequest.
			if (gmCertVersion != 0) {
				httpRequest.setGMVersion(gmCertVersion);
			}

			// Built from the caller's url, not the decorated URL. A url given without a scheme
			// fails URL parsing in makeCookiesString, so no Cookie is sent.
			String cookies = makeCookiesString(url);
			if (!TextUtils.isEmpty(cookies)) {
				httpRequest.setCookies(cookies);
			}

			httpRequest.setKeepAlive(this.mIsKeepAlive);
			httpRequest.setFollowRedirects(true);
			httpRequest.setConnectTimeout(this.timeOut);

			long responseCode = httpRequest.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				SFLogN.warn(TAG, "http request responsecode error!!");
				throw new HttpException(CURLCode.CURLE_NONE.intValue(), "Http connection failed, the response code is "
						+ responseCode,
						(int) responseCode);
			}

			String headerField = httpRequest.getHeaders();

			// The raw header text goes to a reader bound to this instance.
			HttpHeadReader headReader = new HttpHeadReader(this);
			headReader.parseHttpHeaderN(headerField);

			return httpRequest.getResponse();
		} catch (SFException e) {
			throw e;
		} finally {
			// Runs on success and on every exception, so the HttpRequest is closed in all cases.
			IoUtils.close(httpRequest);
		}
	}

	/**
	 * Delegates with no client certificate, so the full overload takes the default-cipher branch,
	 * which adds the anti-MITM verifier when enabled.
	 */
	@SuppressLint("NewApi")
	public String requestStringWithURL(String url,
			Map<String, String> postParams, String postType, String cipher,
			long gmVersion) {
		return requestStringWithURL(url, postParams, postType, null, null,
				CertType.CERT_TYPE_NONE, cipher, gmVersion, null);
	}

	/**
	 * The byte-returning counterpart of requestStringWithURL. It uses the same URL decoration and
	 * body building, but reads the raw body through readStream.
	 */
	public byte[] requestWithURL(String srcUrl,
			Map<String, String> postParams, String postType, String cipher,
			long gmVersion) {
		if (TextUtils.isEmpty(srcUrl)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			throw new SFException("MdmNetWork -> Url is empty.");
		}

		String URL = srcUrl;
		if (!isHttpAddr(URL) && !isHttpsAddr(URL)) {
			URL = "http://" + URL;
		}

		URL = addParam(URL, "emm", "awork");

		if (this.isAddDevParam) {
			String dev = VpnUtils.hasLargeScreen() ? "android-tablet" : "android-phone";
			URL = addParam(URL, "dev", dev);
			URL = addParam(URL, "language", VpnUtils.isChineseLocale() ? "zh_CN" : "en_US");
		}

		HttpRequest httpRequest = null;
		try {
			if (postType.equals("POST")) {
				if (this.uploadFile == null) {
					httpRequest = HttpRequest.post(URL);
					httpRequest.setPostBody(makeStringBuilder(postParams)
							.toString());
				} else {
					Map<String, String> params = makeUrlEncodeMap(postParams);
					httpRequest = HttpRequest.post(URL, params);
					String name = DataStorageManager.getInstance()
							.getGlobalValue("settings.userName", "unknown");
					String vpn = DataStorageManager.getInstance()
							.getGlobalValue("key.string.VPN_HOST", "unknown");
					String mobile = Build.MODEL;
					String extraBody = String.format(Locale.getDefault(),
							"user=%s&vpn=%s&mobile=%s", name, vpn, mobile);
					FileInfo fileInfo = new FileInfo(this.uploadFile, extraBody);

					httpRequest.setPostFile(fileInfo);
				}

			} else if (postType.equals("GET")) {
				httpRequest = HttpRequest.get(URL, postParams);
			} else {
				throw new SFException("invalid http type!");
			}

			// The cipher is passed even when null. This method has no engine-based fallback.
			httpRequest.setCipher(cipher);

			// When anti-MITM is on, a MessageDigestVerifier bound to this instance checks the
			// server certificate.
			if (this.mAntiMITMEnable) {

				httpRequest.setCertificateVerifier(new MessageDigestVerifier(this));
			}

			if (gmVersion != 0) {
				httpRequest.setGMVersion(gmVersion);
			}

			String cookies = makeCookiesString(srcUrl);
			if (!TextUtils.isEmpty(cookies)) {
				httpRequest.setCookies(cookies);
			}

			httpRequest.setKeepAlive(this.mIsKeepAlive);
			httpRequest.setFollowRedirects(true);
			httpRequest.setConnectTimeout(this.timeOut);

			long responseCode = httpRequest.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				SFLogN.warn(TAG, "http request responsecode error!!");
				// A non-200 status throws a plain SFException here, not an HttpException, so
				// callers cannot read the status from it.
				throw new SFException(
						"Http connection failed, the response code is "
								+ responseCode);
			}

			String headerField = httpRequest.getHeaders();

			// Unlike the string-returning methods, the reader here is built without this instance.
			HttpHeadReader headReader = new HttpHeadReader();
			headReader.parseHttpHeaderN(headerField);

			// Read errors in the body yield the bytes read so far, not an exception.
			InputStream inputStream = httpRequest.getInputStream();
			return readStream(inputStream);

		} catch (SFException e) {
			throw e;
		} finally {
			IoUtils.close(httpRequest);
		}
	}

	public String requestStringWithURL(String srcUrl,
			Map<String, String> postParams) {
		// Defaults: POST, null cipher, and GM version 0.
		return requestStringWithURL(srcUrl, postParams, "POST", null, 0);
	}

	public String requestStringWithURL(String srcUrl,
			Map<String, String> postParams, String postType) {
		return requestStringWithURL(srcUrl, postParams, postType, null, 0);
	}

	public String requestStringWithURL(String srcUrl,
			Map<String, String> postParams, String postType, String cipher) {
		// The GM version is read from storage at call time, not taken from mGmVersion.
		return requestStringWithURL(srcUrl, postParams, postType, cipher,
				DataStorageManager.getInstance().getGMVersion());
	}

	/**
	 * 请求网络数据
	 * 
	 * @param srcUrl
	 *            服务器地址
	 * @param postParams
	 *            用户请求字段的名字和值对应的map
	 * @param postType
	 *            POST 或者 GET
	 * @return String 网络数据
	 */
	public String requestStringWithURL(String srcUrl,
			Map<String, String> postParams, String postType, String clientCertPath,
			String clientCertPassword, CertType certType, String defaultCipher,
			long gmVersion, String cipherFromGmType) {
		// Requests a URL and returns the response text. Without clientCertPath, it uses
		// defaultCipher and the optional anti-MITM verifier; with one, it picks a cipher by
		// certType and then hands the certificate to HttpRequest. An empty URL, a bad postType or
		// a non-200 status throws.
		if (TextUtils.isEmpty(srcUrl)) {
			SFLogN.warn(TAG, "url is empty,stacktrace:%s",
					SFLogN.getExceptionContent(new Throwable()));
			throw new SFException("Url is empty.");
		}

		String URL = srcUrl;
		if (!isHttpAddr(URL) && !isHttpsAddr(URL)) {
			URL = "http://" + URL;
		}

		URL = addParam(URL, "emm", "awork");

		if (this.isAddDevParam) {
			String dev = VpnUtils.hasLargeScreen() ? "android-tablet" : "android-phone";
			URL = addParam(URL, "dev", dev);
			URL = addParam(URL, "language", VpnUtils.isChineseLocale() ? "zh_CN" : "en_US");
		}

		HttpRequest httpRequest = null;
		try {
			if (postType.equals("POST")) {
				if (this.uploadFile == null) {
					httpRequest = HttpRequest.post(URL);
					httpRequest.setPostBody(makeStringBuilder(postParams)
							.toString());
				} else {
					Map<String, String> params = makeUrlEncodeMap(postParams);
					httpRequest = HttpRequest.post(URL, params);
					String name = DataStorageManager.getInstance()
							.getGlobalValue("settings.userName", "unknown");
					String vpn = DataStorageManager.getInstance()
							.getGlobalValue("key.string.VPN_HOST", "unknown");
					String mobile = Build.MODEL;
					String extraBody = String.format(Locale.getDefault(),
							"user=%s&vpn=%s&mobile=%s", name, vpn, mobile);
					FileInfo fileInfo = new FileInfo(this.uploadFile, extraBody);

					httpRequest.setPostFile(fileInfo);
				}

			} else if (postType.equals("GET")) {
				httpRequest = HttpRequest.get(URL, postParams);
			} else {
				throw new SFException("invalid http type!");
			}

			if (clientCertPath == null) {
				httpRequest.setCipher(defaultCipher);
				// The anti-MITM verifier is installed only on this no-client-certificate branch.
				if (this.mAntiMITMEnable) {
					httpRequest
							.setCertificateVerifier(new MessageDigestVerifier(this));
				}
			} else {
				// For GM certificates, cipherFromGmType "2" keeps defaultCipher; any other value
				// selects the fixed SM2/SM4/SM3 suite pair. cipherFromGmType is read only on this
				// branch.
				if (certType == CertType.CERT_TYPE_GM) {// add cipher here
					if (cipherFromGmType.equals("2"))
						httpRequest.setCipher(defaultCipher);
					else
						httpRequest.setCipher("ECDHE-SM2-SM4-SM3:ECC-SM2-SM4-SM3");

				} else if (certType == CertType.CERT_TYPE_BUS) {

					SFLogN.info(TAG, "auto negotiate cipher!");

				} else {
					SFLogN.info(TAG, "invalid certType");
				}
				// Applied after the cipher choice, for every certType including unrecognised ones.
				httpRequest.setCert(clientCertPath, clientCertPassword, certType);
			}

			if (gmVersion != 0) {
				httpRequest.setGMVersion(gmVersion);
			}

			String cookies = makeCookiesString(srcUrl);
			if (!TextUtils.isEmpty(cookies)) {
				httpRequest.setCookies(cookies);
			}

			httpRequest.setKeepAlive(this.mIsKeepAlive);
			httpRequest.setFollowRedirects(true);
			httpRequest.setConnectTimeout(this.timeOut);

			long responseCode = httpRequest.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				SFLogN.warn(TAG, "http request responsecode error!!url:" + srcUrl);
				// The exception carries the HTTP status as its third argument for callers that
				// need the code.
				throw new HttpException(CURLCode.CURLE_NONE.intValue(), "Http connection failed, the response code is "
						+ responseCode,
						(int) responseCode);
			}

			String headerField = httpRequest.getHeaders();

			HttpHeadReader headReader = new HttpHeadReader(this);
			headReader.parseHttpHeaderN(headerField);

			return httpRequest.getResponse();

		} catch (SFException e) {
			throw e;
		} finally {
			IoUtils.close(httpRequest);
		}
	}

	/**
	 * Sets the GM version used by the three-argument requestWithURL, and returns this for
	 * chaining.
	 */
	public HttpConnect setGmVersion(long mGmVersion) {
		this.mGmVersion = mGmVersion;
		return this;
	}

	public byte[] requestWithURL(String url, Map<String, String> postParams,
			String postType) {
		// Uses the instance's mCipher and mGmVersion, which the setters or the constructor fill.
		return this.requestWithURL(url, postParams, postType, this.mCipher,
				this.mGmVersion);
	}

	/**
	 * Writes to mCookieList. While that is still the global list, every sharing instance sees the
	 * new cookie.
	 */
	public void addCookie(BasicClientCookie cookie) {
		SFLogN.info(TAG, "add cookie");
		mCookieList.add(cookie);
	}

	public void delCookie(BasicClientCookie cookie) {
		mCookieList.remove(cookie);
		SFLogN.info(TAG, "del cookie");
	}

	/**
	 * Returns the live list, not a copy, so changes by the caller alter the stored cookies.
	 */
	public List<BasicClientCookie> getAllCookie() {
		return mCookieList;
	}

	public void setDoOutput(boolean b) {
		this.isDoOutput = b;
	}

	public void setUploadFile(File file) {
		this.uploadFile = file;
	}

	public void setAddDevParam(boolean bl) {
		this.isAddDevParam = bl;
	}

	/**
	 * COPY_GLOBAL_COOKIES gives a new list of clones (name, value and domain), so later edits do
	 * not touch the global list. CLEAR_EXIST_COOKIES gives an empty private list.
	 */
	public HttpConnect setUseIsolatedCookie(IsolatedCookieMode mode) {
		switch (mode) {
		case COPY_GLOBAL_COOKIES: {
			mCookieList = new ArrayList<BasicClientCookie>(
					sGlobalCookieList.size());
			for (BasicClientCookie curCookie : sGlobalCookieList) {
				mCookieList.add(cloneCookie(curCookie));
			}
		}
			break;

		case CLEAR_EXIST_COOKIES: {
			mCookieList = new ArrayList<BasicClientCookie>();
		}
			break;

		default: {
			throw new IllegalArgumentException("Unhandled IsolatedCookieMode: "
					+ mode);
		}
		}

		return this;
	}

	/**
	 * Zero or negative values are ignored and the previous timeout stays. For example, 0 after 5
	 * keeps 5.
	 */
	public HttpConnect setConnectTimeout(int connectTimeOut) {
		if (connectTimeOut <= 0) {
			return this;
		} else {
			this.timeOut = connectTimeOut;
			return this;
		}
	}

	/**
	 * Passed to HttpRequest only. The "connection" entry in headMap is not changed.
	 */
	public HttpConnect setKeepAlive(boolean keepAlive) {
		this.mIsKeepAlive = keepAlive;
		return this;
	}

	/**
	 * Changes the flag only while the stored anti-MITM switch is open. When it is closed, the call
	 * leaves the flag as it was.
	 */
	public HttpConnect setAntiMITMEnable(boolean enable) {
		if (!DataStorageManager.getInstance().isAntiMITMOpen()) {
			SFLogN.warn(TAG, "Anti MITM is already close");
			return this;
		} else {
			this.mAntiMITMEnable = enable;
			return this;
		}
	}

	/**
	 * Read by requestBytesWithURL and the three-argument requestWithURL.
	 */
	public HttpConnect setCipher(String cipher) {
		this.mCipher = cipher;
		return this;
	}

	/**
	 * Reflects only the byte-array PUT methods. HttpRequest-based calls do not update it.
	 */
	public int getResponseCode() {
		return this.responseCode;
	}

	public void setUseCache(boolean b) {
		this.isUseCache = b;
	}

	/**
	 * Must be set before makeHttpConn runs to affect that connection. null restores the default
	 * TLS setup.
	 */
	public void setSSLContext(SSLContext context) {
		this.sslContext = context;
	}

	/**
	 * Returns the value of the first cookie whose name and lower-cased host both match. A null
	 * argument, an unparsable URL or no match gives "".
	 */
	public String getCookie(String srcUrl, String key) {
		if (srcUrl == null || key == null) {
			return "";
		}

		String value = "";
		URL url = null;
		try {
			url = new URL(srcUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return value;
		}
		String host = url.getHost().toLowerCase();

		for (BasicClientCookie cookie : mCookieList) {
			if (cookie.getDomain().equals(host)
					&& cookie.getName().equals(key)) {
				value = cookie.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Stores a cookie for the URL's host using the same rules as response cookies. A value of
	 * "deleted" removes matches, and an unseen name/host pair is added.
	 */
	public HttpConnect setCookie(String srcUrl, String key, String value) {
		if (srcUrl == null || key == null) {
			return this;
		}

		URL url = null;
		try {
			url = new URL(srcUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return this;
		}

		BasicClientCookie foundCookie = null;

		for(Iterator<BasicClientCookie> iter=mCookieList.iterator();iter.hasNext();) {
			BasicClientCookie cookie = iter.next();
			// Null entries met during the scan are removed through the iterator, which is allowed
			// while iterating.
			if (cookie == null) {
				SFLogN.info(TAG, "cookie in cookieList is null");
				iter.remove();
				continue;
			}

			// There is no break, so every duplicate entry for the same name and host is updated or
			// removed.
			if (cookie.getName().equals(key)
					&& cookie.getDomain().equals(url.getHost().toLowerCase())) {
				if (value.toLowerCase().equals("deleted")) {
					iter.remove();
				} else {
					cookie.setValue(value);
				}
				foundCookie = cookie;
			}
		}

		if (foundCookie == null) {
			// A "deleted" value for an unknown cookie adds nothing.
			if (!value.toLowerCase().equals("deleted")) {
				BasicClientCookie newCookie = new BasicClientCookie(key, value);
				newCookie.setDomain(url.getHost().toLowerCase());
				this.addCookie(newCookie);
			}
		}

		return this;
	}

	public static class PlatformHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// An empty hostname or a null session is rejected outright. Anything else goes to the
			// platform's default verifier.
			if (TextUtils.isEmpty(hostname) || session == null) {
				SFLogN.error2(TAG, "verify HostnameVerifier failed!",
						"hostname is empty or session is null!");
				return false;
			}
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	public static class PlatformTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (chain == null || TextUtils.isEmpty(authType)) {
				SFLogN.error2(TAG, "checkClientTrusted failed!",
						"authType is empty or chain is null!");
				throw new CertificateException(
						"authType is empty or chain is null!");
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// A null chain or empty auth type fails before the platform check runs.
			if (chain == null || TextUtils.isEmpty(authType)) {
				SFLogN.error2(TAG, "checkServerTrusted failed!",
						"authType is empty or chain is null!");
				throw new CertificateException(
						"authType is empty or chain is null!");
			}
			try { // the platform's trust store decides
				// A fresh factory is built on each call. Init with a null KeyStore loads the
				// platform's default trusted roots, and the first manager performs the chain
				// check. Lookup errors become CertificateException, so the handshake fails.
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				throw new CertificateException(e);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

}
