/*
 * InputStream that forwards every read to native code through a handle kept as a long; the bulk
 * read returns whatever the native call returns.
 */
package com.garsadex.sdk.https;

import java.io.InputStream;

public final class HttpInputStream extends InputStream {
	public static final String TAG = "HttpInputStream";
	public final long mNativeInputStreamPtr;

	public HttpInputStream(long inputStream) {
		mNativeInputStreamPtr = inputStream;
	}

	@Override
	public int read() {
		byte[] buffer = new byte[1];
		final int res = read(buffer, 0, 1);
		if (res != -1) {
			// Masks the byte to the range 0 to 255, so the byte 0xFF comes back as 255 and is not
			// mistaken for end of stream (-1).
			return ((int)buffer[0]) & 0xFF;
		}
		return -1;
	}
	
    @Override
    public int read(final byte[] buffer, final int offset, final int count) {
        return readInputStreamNative(mNativeInputStreamPtr, buffer, offset, count);
    }

    public static native int readInputStreamNative(long inputStream, byte[] buffer, int offset, int count);

	@Override
	public boolean markSupported() {
		return false;
	}
}
