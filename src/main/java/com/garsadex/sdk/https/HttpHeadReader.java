/*
 * Parses a raw HTTP response text, storing the status code, Location and Content-Length in fields
 * and writing Set-Cookie pairs into the HttpConnect for the stored global host. parseHttpHeader
 * also keeps and returns everything after the blank line as the body. parseHttpHeaderN parses the
 * headers only and rethrows any failure unchecked. Call a parse method before statusCode,
 * httpLocation or httpBody, which only read the fields.
 */
package com.garsadex.sdk.https;

import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

public class HttpHeadReader {

	public static final String TAG = "HttpHeadReader";
	public final HttpConnect mConnection;
	/**
	 * Stays 0 until a status line is parsed. mLen is only recorded, since the body is read to the
	 * end of the text regardless of its value.
	 */
	public int mStatusCode = 0;
	public int mLen = 0;
	public String mBody;
	public String mLocation;

	public HttpHeadReader(HttpConnect mConnection) {
		this.mConnection = mConnection;
	}

	public HttpHeadReader() {
		this.mConnection = new HttpConnect();
	}

	public String httpBody() {
		return mBody;
	}

	/**
	 * Returns the Location only for 301 or 302; any other code, including 307, gives null even
	 * when a Location header was parsed.
	 */
	public String httpLocation() {
		if (mStatusCode != HttpURLConnection.HTTP_MOVED_PERM && mStatusCode != HttpURLConnection.HTTP_MOVED_TEMP) {
			return null;
		}
		
		return mLocation;
	}

	public String parseHttpHeader(String headStr) throws IOException {
		BufferedReader br = new BufferedReader(new StringReader(headStr));

		String line;
		String cookieLine = null;
		while((line = br.readLine()) != null) {
			line = line.trim();
			if(line.startsWith("HTTP/1.")) {
				// Takes the second whitespace-separated token, so "HTTP/1.1 302 Found" gives 302;
				// a non-numeric token throws NumberFormatException.
				mStatusCode = Integer.parseInt(line.split("\\s+")[1]);
			} else if(line.startsWith("Set-Cookie: ")) {
				// Keeps the cookie text after the header name, and a later Set-Cookie line
				// replaces an earlier one.
				cookieLine = line.split(": ")[1];
			} else if(line.startsWith("Location: ")) {
				mLocation = line.split(": ")[1];
			} else if(line.startsWith("Content-Length: ")) {
				mLen = Integer.parseInt(line.split(": ")[1]);
			} else if(line.equals("")) {
				// The blank line ends the headers. The loop breaks before the cookie step, leaving
				// the reader at the start of the body.
				break;
			}
			// cookieLine is never reset, so once a Set-Cookie line is seen this block runs again
			// for every later header line. Each name=value pair is stored for the host. A part
			// that does not split on = into exactly two pieces, such as HttpOnly or a value that
			// contains =, is skipped.
			if(cookieLine != null) {
				String[] cookies = cookieLine.split(";\\s*");
				String host = DataStorageManager.getInstance().getGlobalValue("global_host");
				boolean hasTWFID  = false;
				String  mobileTwfid = null;
				for(String cookieKeyValue : cookies) {
					String[] item = cookieKeyValue.split("=");
					if(item.length == 2) {
						mConnection.setCookie(host, item[0], item[1]);
						if("MOBILETWFID".equals(item[0])) {
							hasTWFID  = true;
							mobileTwfid  = item[1];
						}
					}
				}

				SFLogN.debug(TAG, "cookie header processed");
				// Keeps MOBILETWFID and TWFID equal: a new MOBILETWFID is copied into TWFID,
				// otherwise the existing TWFID is copied into MOBILETWFID.
				if(hasTWFID ) {
					// 响应中带有 MOBILETWFID，同步到 TWFID
					mConnection.setCookie(host, "MOBILETWFID", mobileTwfid);
					mConnection.setCookie(host, "TWFID", mobileTwfid);
				} else {
					// 否则沿用已有的 TWFID
					String twfid = mConnection.getCookie(host, "TWFID" );
					mConnection.setCookie(host, "MOBILETWFID", twfid);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096]; // 4KB
		int n = 0;
		// Reads the rest of the text in 4096-char chunks until the end, so the body is everything
		// after the blank line, or empty if there is none.
		while((n = br.read(buf, 0, buf.length)) != -1) {
			sb.append(buf, 0, n);
		}
		return mBody = sb.toString();
	}

	/**
	 * Same header and cookie handling as parseHttpHeader, but the body is not read.
	 */
	public void parseHttpHeaderN(String headStr) {
		try {
			BufferedReader br = new BufferedReader(new StringReader(headStr));
			String line;
			String cookieLine = null;
			while((line = br.readLine()) != null) {
				line = line.trim();
				if(line.startsWith("HTTP/1.")) {
					mStatusCode = Integer.parseInt(line.split("\\s+")[1]);
				} else if(line.startsWith("Set-Cookie: ")) {
					cookieLine = line.split(": ")[1];
				} else if(line.startsWith("Location: ")) {
					mLocation = line.split(": ")[1];
				} else if(line.startsWith("Content-Length: ")) {
					mLen = Integer.parseInt(line.split(": ")[1]);
				} else if(line.equals("")) {
					break;
				}
				if(cookieLine != null) {
					String[] cookies = cookieLine.split(";\\s*");
					String host = DataStorageManager.getInstance().getGlobalValue("global_host");
					boolean hasTWFID  = false;
					String  mobileTwfid = null;
					for(String cookieKeyValue : cookies) {
						String[] item = cookieKeyValue.split("=");
						if(item.length == 2) {
							mConnection.setCookie(host, item[0], item[1]);
							if("MOBILETWFID".equals(item[0])) {
								hasTWFID  = true;
								mobileTwfid  = item[1];
							}
						}
					}
					if(hasTWFID ) {
						// 响应中带有 MOBILETWFID，同步到 TWFID
						mConnection.setCookie(host, "MOBILETWFID", mobileTwfid);
						mConnection.setCookie(host, "TWFID", mobileTwfid);
					} else {
						// 否则沿用已有的 TWFID
						String twfid = mConnection.getCookie(host, "TWFID" );
						mConnection.setCookie(host, "MOBILETWFID", twfid);
					}
				}
			}
		} catch (Throwable th) {
			// Any failure, such as a NumberFormatException from a bad status line, leaves through
			// sneakyThrow as the original throwable, with no throws clause needed.
			throw sneakyThrow(th);
		}
	}

	public int statusCode() {
		return mStatusCode;
	}

	// 不声明受检异常地原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
