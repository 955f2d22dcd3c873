/*
 * HTTP failure that carries an SDK error code and message from SFException plus an HTTP status
 * code; getStatusCode reports -1 when no status was given.
 */
package com.garsadex.sdk.https;

import com.garsadex.sdk.base.SFException;

public class HttpException extends SFException {

	public final int mStatusCode;

	public HttpException(String message) {
		super(message);
		mStatusCode = -1;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
	
	public HttpException(int errorCode, String message, int httpStatusCode) {
		super(errorCode, message);
		mStatusCode = httpStatusCode;
	}

	public HttpException(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
		mStatusCode = -1;
	}
}
