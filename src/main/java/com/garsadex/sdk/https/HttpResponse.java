/*
 * Read-only view of a response held by a native handle: each getter passes mNativePtr to its
 * native counterpart, and the input stream is created on first use and cached.
 */
package com.garsadex.sdk.https;

import java.io.InputStream;

/**
 * HTTP响应数据
 */
public class HttpResponse
{
    public static final String TAG = "HttpResponse";
    public final long mNativePtr;
    public HttpInputStream mInputStream;

    public HttpResponse(final long nativePtr)
    {
        mNativePtr = nativePtr;
    }

    public static native String getHeadersNative(long resource);

    public static native long getInputStreamNative(long resource);

    public static native String getResponseNative(long resource);

    public static native long getResponseCodeNative(long resource);

    /**
     * 获取HTTPS 响应头信息，用于response数据。
     */
    public String getHeaders()
    {
        return getHeadersNative(mNativePtr);
    }

    /**
     * 获取HTTP响应输入流，用于response数据。
     */
    public InputStream getInputStream()
    {
        // Created on the first successful call and reused; unlike HttpRequest, a 0 handle returns
        // null instead of throwing, and the next call tries again.
        if (mInputStream == null)
        {
            final long nativeHandle = getInputStreamNative(mNativePtr);

            if (nativeHandle != 0)
            {
                mInputStream = new HttpInputStream(nativeHandle);
            }
        }

        return mInputStream;
    }

    /**
     * 获取HTTPS 响应内容，用于response数据。
     */
    public String getResponse()
    {
        return getResponseNative(mNativePtr);
    }

    /**
     * 返回Http的响应结果值
     * 
     * @return long Http的响应的值
     */
    public long getResponseCode()
    {
        return getResponseCodeNative(mNativePtr);
    }
}
