/*
 * Performs HTTPS GET and POST calls over HttpsURLConnection, installing a TLS socket factory built
 * from the shared trust manager array and hostname verifier. Each request method first joins the
 * cookie map into one Cookie header, opens the connection into the shared conn field, and sets
 * timeouts and TLS. It then reads the body as a string or hands back the stream. A non-200 status
 * yields null. Because conn is one instance field, an object should run one request at a time, and
 * closeConnection acts on whichever connection was opened last.
 */
package com.garsadex.sdk.https;

import com.garsadex.sdk.utils.SFLogN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsRequest {

	/**
	 * Hostname check applied to every connection these methods open.
	 */
	public static final HostnameVerifier HOSTNAME_VERIFIER = new HttpConnect.PlatformHostnameVerifier();

	/**
	 * Holds the most recent connection; each request method overwrites it, so concurrent calls on
	 * one instance would disconnect each other's connections.
	 */
	public HttpsURLConnection conn = null;

	public static X509TrustManager xtm;
	
	/**
	 * The single trust manager is both stored in xtm and wrapped in this array, so every
	 * SSLContext built from xtmArray uses the same trust rules.
	 */
	public static X509TrustManager[] xtmArray = new X509TrustManager[]{xtm = new HttpConnect.PlatformTrustManager()};
	
	/**
	 * Does nothing when no request has opened a connection yet.
	 */
	public void closeConnection() {
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 发送GET请求
	 * @param path 请求路径
	 * @param cookie cookie信息
	 * @return 请求相应的值
	 * @throws MalformedURLException
	 */
	public String sendGetRequest(String path, Map<String, String> cookie,
									String delimit, String cipherString) throws MalformedURLException {
		String result = "";
		// A cookie map {a=1, b=2} becomes "a=1;b=2;" in map iteration order, and the trailing
		// separator is then removed; with a null or empty map the header value stays empty.
		StringBuilder cookieBuilder = new StringBuilder("");
		if (cookie != null && !cookie.isEmpty()) {
			for (Map.Entry<String, String> entry : cookie.entrySet()) {
				cookieBuilder.append(entry.getKey()).append('=').append(
						entry.getValue()).append(';');
			}
			// Runs only inside the non-empty branch, so the builder holds at least one character
			// here.
			cookieBuilder.deleteCharAt(cookieBuilder.length() - 1);
		}
		// An invalid path throws MalformedURLException here, before any connection is opened,
		// which is why the method declares it.
		URL url = new URL(path);
		SFLogN.info("HttpsGet", "path url :" + path);
		try {
			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie",cookieBuilder.toString());
			// Both timeouts are 8000 milliseconds.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			/** set TLS **/
			if (conn instanceof HttpsURLConnection) {
				// Create an SSL Context that uses our TrustManager
				SSLContext context = SSLContext.getInstance("TLS");
				// An empty key manager array means no client certificate is offered; trust
				// decisions come from xtmArray.
				context.init(new KeyManager[0], xtmArray, new SecureRandom());
				// Tell he URL Connection to use a SocketFactory from our SSLContext
				SSLSocketFactory newFactory = context.getSocketFactory();
				conn.setSSLSocketFactory(newFactory);
				conn.setHostnameVerifier(HOSTNAME_VERIFIER);
			}

			SFLogN.debug("HttpsRequest", "request method ===" + conn.getRequestMethod());
			// The first getResponseCode call sends the request and waits for the status line.
			SFLogN.debug("HttpsResponse", "http response code ===========" + conn.getResponseCode());

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return null;
			}
			String data = "";
			// Lines are joined without their line breaks, so a body "a\nb" returns "ab".
			BufferedReader buff = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((data = buff.readLine()) != null) {
				result += data;
			}
			buff.close();
			conn.getInputStream().close();
		} catch(Exception e){
			// Any failure, including timeouts and TLS errors, is printed and reported as null, the
			// same as a non-200 status.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns, so the connection is
			// disconnected before the method exits.
			closeConnection();
		}
		return result;
	}

	/**
	 * Same setup as sendGetRequest, but returns the open response stream instead of reading it;
	 * with no finally block the connection stays alive, so the caller must read and close the
	 * stream and then call closeConnection.
	 */
	public InputStream getInputStreamByRequest(String path, Map<String, String> cookie,
											 String delimit, String cipherString) throws MalformedURLException {
		StringBuilder cookieBuilder = new StringBuilder("");
		if (cookie != null && !cookie.isEmpty()) {
			for (Map.Entry<String, String> entry : cookie.entrySet()) {
				cookieBuilder.append(entry.getKey()).append('=').append(
						entry.getValue()).append(';');
			}
			cookieBuilder.deleteCharAt(cookieBuilder.length() - 1);
		}
		URL url = new URL(path);
		SFLogN.info("HttpsGet", "path url :" + path);
		try {
			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie",cookieBuilder.toString());
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			/** set TLS **/
			if (conn instanceof HttpsURLConnection) {
				// Create an SSL Context that uses our TrustManager
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(new KeyManager[0], xtmArray, new SecureRandom());
				// Tell he URL Connection to use a SocketFactory from our SSLContext
				SSLSocketFactory newFactory = context.getSocketFactory();
				conn.setSSLSocketFactory(newFactory);
				conn.setHostnameVerifier(HOSTNAME_VERIFIER);
			}

			SFLogN.debug("HttpsRequest", "request method ===" + conn.getRequestMethod());
			SFLogN.debug("HttpsResponse", "http response code ===========" + conn.getResponseCode());

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return null;
			}
			return conn.getInputStream();
		} catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception, which has already been printed.
		return null;
	}

	/**
	 * 发送post请求
	 */
	public String sendPOSTRequest(String path, Map<String, String> cookie, String body,
								  String cipherString, SSLContext context) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		// Uses a connect timeout of 8000 milliseconds.
		return sendPOSTRequest(path, cookie, body, cipherString, context, 8000);
	}

	/**
	 * 发送post请求
	 */
	public String sendPOSTRequest(String path, Map<String, String> cookie, String body,
								  String cipherString, SSLContext context, int connTimeOut) throws IOException, KeyManagementException,
			NoSuchAlgorithmException {
		String result = "";
		StringBuilder cookieBuilder = new StringBuilder("");
		if (cookie != null && !cookie.isEmpty()) {
			for (Map.Entry<String, String> entry : cookie.entrySet()) {
				cookieBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
			}
			cookieBuilder.deleteCharAt(cookieBuilder.length() - 1);
		}

		// A null body is sent as an empty body with Content-Length 0.
		if (body == null) {
			body = "";
		}

		URL url = new URL(path);
		SFLogN.info("HttpsPost", "path url :" + path);
		try {
			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie",cookieBuilder.toString());
			if (conn instanceof HttpsURLConnection) {
				// Create an SSL Context that uses our TrustManager
				if(context == null) {
					// A context passed in by the caller is used as given; a new one built from
					// xtmArray is made only when none is passed.
					context = SSLContext.getInstance("TLS");
					context.init(new KeyManager[0], xtmArray, new SecureRandom());
				}
				// Tell he URL Connection to use a SocketFactory from our SSLContext
				SSLSocketFactory newFactory = context.getSocketFactory();
				conn.setSSLSocketFactory(newFactory);
				conn.setHostnameVerifier(HOSTNAME_VERIFIER);
			}
			// connTimeOut is in milliseconds and covers connecting only; reading keeps the fixed
			// 8000.
			conn.setConnectTimeout(connTimeOut);
			conn.setReadTimeout(8000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Length is counted on the same default-charset bytes that are written below, so
			// "a=1&b=2" gives 7.
			conn.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));

			SFLogN.info("HttpsRequest", "request method ===" + conn.getRequestMethod());

			// Opening the output stream starts the request, so the method and all headers must be
			// set before this point.
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(body.getBytes());
			outputStream.flush();
			outputStream.close();

			SFLogN.info("HttpsResponse", "http response code ===========" + conn.getResponseCode());

			if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			conn.getInputStream().close();
			result = sb.toString();
		} catch (SocketTimeoutException e1){
			// Only socket timeouts are caught and turned into null; other IO and TLS failures
			// propagate to the caller after the finally block disconnects.
			e1.printStackTrace();
			return null;
		} finally {
			closeConnection();
		}
		return result;
	}
}
