/*
 * Wraps one native HTTP request. The static get and post factories turn a URL and header map into
 * a native handle; the setters forward configuration to that handle, and the getters read the
 * response back from it. Each instance also holds a weak global reference to itself, which is
 * handed to native code when a data source, data target, progress listener or certificate verifier
 * is registered; callbacks then come back through the private dispatch methods to the Java objects
 * kept in fields. Every public instance method checks the closed flag, so all calls must come
 * before close(), which releases the native handles. md5 and toHexString are standalone helpers.
 */
package com.garsadex.sdk.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.utils.SFLogN;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Http请求类，负责维护一次Http请求（GET/POST）的过程数据
 */
public final class HttpRequest implements Closeable
{
    public static final String TAG = "HttpRequest";
    
    /**
     * Callback whose int result dispatchProgressUpdated returns unchanged; that method returns -1
     * when no listener is set.
     */
    public interface DownloadProgressListener
    {
        int onProgressUpdated(long downloaded, long total);
    }

    /**
     * Supplies a POST body in chunks: the matching dispatch methods return getSize and onRead
     * results as-is, and return -1 when no source is registered.
     */
    public interface DataSource
    {
        int getSize();

        int onRead(ByteBuffer buffer);
    }

    /**
     * Receives the downloaded body through dispatchDataTargetSetSize, dispatchDataTargetOnWrite
     * and dispatchDataTargetReset, which only log when no target is registered.
     */
    public interface DataTarget
    {
        void setSize(int size);

        int onWrite(ByteBuffer buffer);

        void reset();
    }

    /**
     * 默认连接超时时间10秒
     */
    public static final int DEFAULT_CONNECT_TIME = 10;
    /**
     * 默认读写超时时间15秒
     */
    public static final int DEFAULT_READ_WRITE_TIME = 15;
    /**
     * Type tags passed with a handle to destroyObjectNative so it knows which kind of native
     * object it is releasing; close() uses all five.
     */
    public static final int NATIVE_HTTP_REQUEST = 1;
    public static final int NATIVE_DATA_SOURCE = 2;
    public static final int NATIVE_DATA_TARGET = 3;
    public static final int NATIVE_WEAK_REF = 4;
    public static final int NATIVE_CERT_VERIFY = 5;
    /**
     * When true, finalize() logs the creation stack trace of any instance that was never closed.
     */
    public static final boolean TRACE_CLOSE = true;

    /**
     * Handle from getNative or postNative; being final, one instance always refers to the same
     * native request, and every native call passes it.
     */
    public final long mNativePtr;
    /**
     * Weak global reference to this object, passed to native code by the set methods that register
     * callbacks.
     */
    public final long mNativeWeakSelfPtr;
    /**
     * Set by close(); ensureNotClosed checks it before each public operation.
     */
    public boolean mClosed = false;
    /**
     * Records where the instance was created; close() clears it.
     */
    public Throwable mStackTrace;
    public CertificateVerifier mVerifier;
    public DownloadProgressListener mDownloadProgressListener;
    public DataSource mDataSource;
    public DataTarget mDataTarget;
    public HttpInputStream mInputStream;
    /**
     * Handles returned when a data source, target or verifier was registered; 0 until then, and
     * replaced on re-registration after the old one is destroyed.
     */
    public long mNativeDataSourcePtr;
    public long mNativeDataTargetPtr;
    public long mNativeCertVerifyPtr;

    public HttpRequest(final long nativePtr)
    {
        // The Throwable is never thrown; its stack trace marks the creation point for the warning
        // in finalize().
        mStackTrace = new Throwable();
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
        mNativePtr = nativePtr;
    }

    /**
     * Returns its argument so callers can check and use it in one expression; throws
     * NullPointerException carrying errMsg for null.
     */
    public static <T> T checkNotNull(T obj, String errMsg)
    {
        if (obj == null)
        {
            throw new NullPointerException(errMsg);
        }

        return obj;
    }

    /**
     * Never hands null to the verifier: a missing session is replaced by a fresh SSLSession.
     */
    private boolean dispatchCertificateVerifier(final SSLSession session)
    {
        if (session == null)
        {
            return mVerifier.verify(new SSLSession());
        }
        else
        {
            return mVerifier.verify(session);
        }
    }

    /**
     * Like the other dispatch methods it has no direct Java caller, hence the suppression; a
     * missing source is logged and -1 returned.
     */
    @SuppressWarnings("unused")
    private int dispatchDataSourceGetSize()
    {
        if (mDataSource != null)
        {
            return mDataSource.getSize();
        }

        SFLogN.error(TAG, "DataSource not exist");
        return -1;
    }

    /**
     * Passes the buffer to the registered source and returns its count unchanged, or -1 when none
     * is set.
     */
    @SuppressWarnings("unused")
    private int dispatchDataSourceOnRead(final ByteBuffer buffer)
    {
        if (mDataSource != null)
        {
            return mDataSource.onRead(buffer);
        }

        SFLogN.error(TAG, "DataSource not exist");
        return -1;
    }

    /**
     * Returns the target's write result unchanged, or -1 after logging when no target is set.
     */
    @SuppressWarnings("unused")
    private int dispatchDataTargetOnWrite(final ByteBuffer buffer)
    {
        if (mDataTarget != null)
        {
            return mDataTarget.onWrite(buffer);
        }

        SFLogN.error(TAG, "DataTarget not exist");
        return -1;
    }

    /**
     * Returns nothing, so a missing target is only logged.
     */
    @SuppressWarnings("unused")
    private void dispatchDataTargetReset()
    {
        if (mDataTarget != null)
        {
            mDataTarget.reset();
            return;
        }

        SFLogN.error(TAG, "DataTarget not exist");
    }

    @SuppressWarnings("unused")
    private void dispatchDataTargetSetSize(final int size)
    {
        if (mDataTarget != null)
        {
            mDataTarget.setSize(size);
            return;
        }

        SFLogN.error(TAG, "DataTarget not exist");
    }

    /**
     * Returns the listener's value unchanged, or -1 after logging when the listener has been
     * cleared.
     */
    @SuppressWarnings("unused")
    private int dispatchProgressUpdated(final long downloaded, final long total)
    {
        if (mDownloadProgressListener != null)
        {
            return mDownloadProgressListener.onProgressUpdated(downloaded, total);
        }

        SFLogN.error(TAG, "mDownloadProgressListener not exist");
        return -1;
    }

    /**
     * Guard at the start of every public instance method.
     */
    private void ensureNotClosed()
    {
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }

    /**
     * myLooper() returns null on threads without a Looper, which never equals the main looper, so
     * such threads pass the check.
     */
    private void ensureNotOnMainThread()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new NetworkOnMainThreadException();
        }
    }

    /**
     * 创建一个GET请求
     * 
     * @param url url地址到host的url地址，如：“https://203.0.113.10/redir.csp”
     * @return 返回HttpRequest类
     */
    public static HttpRequest get(final String url)
    {
        return get(url, null);
    }

    /**
     * 创建一个GET请求
     * 
     * @param url url地址到host的url地址，如：“https://203.0.113.10/redir.csp”
     * @param header 请求头，map类型
     * @return 返回HttpRequest类
     */
    public static HttpRequest get(final String url, final Map<String, String> header)
    {
        // TextUtils.isEmpty rejects both null and "" before any native object is created.
        if (TextUtils.isEmpty(url))
        {
            throw new IllegalArgumentException("url cannot be empty");
        }

        final long nativePtr;

        // A null or empty map sends null arrays rather than zero-length ones.
        if ((header == null) || header.isEmpty())
        {
            nativePtr = getNative(url, null, null);
        }
        else
        {
            // Builds parallel arrays where keyArray[i] and valueArray[i] come from the same entry,
            // in the map's iteration order; e.g. {Accept=null} becomes keys [Accept] and values
            // [""], since null values are replaced with empty strings.
            final int size = header.size();

            final String[] keyArray = new String[size];
            final String[] valueArray = new String[size];
            int index = 0;

            for (final Map.Entry<String, String> entry : header.entrySet())
            {
                keyArray[index] = entry.getKey();
                valueArray[index] = entry.getValue();

                if (valueArray[index] == null)
                {
                    valueArray[index] = "";
                }

                index += 1;
            }

            nativePtr = getNative(url, keyArray, valueArray);
        }

        // The returned object holds nativePtr, which its close() releases.
        return new HttpRequest(nativePtr);
    }

    public static native long createWeakGlobalRefNative(Object weakSelf);

    public static native long getNative(String url, String[] keyArray, String[] valueArray);

    /**
     * 
     * 获取文件的md5算法
     * 
     * @param file 源文件
     * @return md5值的十六进制字符串，失败时返回空串
     */
    public static String md5(final File file) {
        // A null or missing file yields "" without creating a digest.
        if (null == file || !file.exists()) {
            return "";
        }
        
        MessageDigest messageDigest = null;
        FileInputStream fis = null;
        FileChannel ch = null;
        byte[] digest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            ch = fis.getChannel();

            // Maps the whole file read-only, so the digest takes it in one update without copying
            // it into a byte array.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            messageDigest.update(byteBuffer);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is treated as unrecoverable and rethrown unchecked.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // On an I/O failure digest stays null, so toHexString turns it into "".
            SFLogN.error(TAG, "Calculate Hash Code Fail! " + e.getMessage());
        } finally {
            // Closes the stream and then its channel; a close failure is logged and does not
            // change the result.
            try {
                if (fis != null) {
                    fis.close();
                }

                if (ch != null) {
                    ch.close();
                }
            } catch (IOException e) {
                SFLogN.error(TAG, "Close Input or Channel Fail! " + e.getMessage());
            }
        }

        return toHexString(digest);
    }

    /**
     * 创建一个POST请求
     * 
     * @param url url地址
     * @return 返回HttpRequest类
     */
    public static HttpRequest post(final String url)
    {
        return post(url, null);
    }

    /**
     * 创建一个POST请求
     * 
     * @param url url地址到host的url地址
     * @param header 请求头
     * @return 返回HttpRequest类
     */
    public static HttpRequest post(final String url, final Map<String, String> header)
    {
        // Same validation and header conversion as get(url, header), but the handle comes from
        // postNative.
        if (TextUtils.isEmpty(url))
        {
            throw new IllegalArgumentException("url cannot be empty");
        }

        final long nativePtr;

        if ((header == null) || header.isEmpty())
        {
            nativePtr = postNative(url, null, null);
        }
        else
        {
            // keyArray[i] and valueArray[i] come from the same entry, and null values become "".
            final int size = header.size();

            final String[] keyArray = new String[size];
            final String[] valueArray = new String[size];
            int index = 0;

            for (final Map.Entry<String, String> entry : header.entrySet())
            {
                keyArray[index] = entry.getKey();
                valueArray[index] = entry.getValue();

                if (valueArray[index] == null)
                {
                    valueArray[index] = "";
                }

                index += 1;
            }

            nativePtr = postNative(url, keyArray, valueArray);
        }

        return new HttpRequest(nativePtr);
    }

    public static native void destroyObjectNative(long resource, int type);

    public static native String getCookiesNative(long resource);

    public static native String[][] getHeaderListNative(long resource);

    public static native String getHeadersNative(long resource);

    public static native long getInputStreamNative(long resource);

    public static native String getResponseNative(long resource);

    public static native long getResponseCodeNative(long resource);

    public static native long postNative(String url, String[] keyArray, String[] valueArray);

    public static native void setCertNative(long resource, String certFilePath, String password, int type);

    public static native long setCertificateVerifierNative(long resource, long verifier, boolean isNull);

    public static native void setCipherNative(long resource, String cipher);

    public static native void setConnectTimeoutNative(long resource, int connectTimeout);

    public static native void setCookiesNative(long resource, String cookies);

    public static native long setDataSourceNative(long resource, long weakRef, boolean isNull);

    public static native long setDataTargetNative(long resource, long weakRef, boolean isNull);

    public static native void setDownloadProgressListenerNative(long resource, long weakRef, boolean isNull);

    public static native void setFollowRedirectsNative(long resource, boolean follow);

    public static native void setGMVersionNative(long resource, long version);

    public static native void setKeepAliveNative(long resource, boolean keepAlive);

    public static native void setPostBodyNative(long resource, String body);

    public static native void setPostDataNative(long resource, byte[] data);

    public static native void setPostFileNative(long resource, String[] param, String[] file);

    public static native void setReadTimeoutNative(long resource, int readTimeout);

    public static native void setRequestHeaderNative(long resource, String key, String value);

    /**
     * {@inheritDoc}
     */
    @Override
    public void close()
    {
        // A second close() throws, so callers must not close twice; finalize() avoids this by
        // checking mClosed first.
        if (mClosed)
        {
            throw new IllegalStateException("invoke method on a closed object");
        }

        // The flag is set before the handles are released, so any later public call fails in
        // ensureNotClosed.
        mClosed = true;
        mStackTrace = null;

        // Releases the weak self reference, the callback handles, the request itself and the
        // verifier handle, each tagged with its type constant.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
        destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
        destroyObjectNative(mNativePtr, NATIVE_HTTP_REQUEST);
        destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finalize() throws Throwable
    {
        // Only instances that are still open reach close() here, so its double-close exception
        // cannot occur.
        if (!mClosed)
        {

            if (TRACE_CLOSE)
            {
                // mStackTrace still holds the creation trace because only close() clears it.
                SFLogN.warn(TAG, "HttpRequest instance not closed, create by ", mStackTrace);
            }

            close();
        }

        // Runs whether or not close() was needed.
        super.finalize();
    }

    /**
     * 获取返回的Cookies
     * 
     * @return String
     */
    public String getCookies()
    {
        ensureNotClosed();
        return getCookiesNative(mNativePtr);
    }

    /**
     * 获取HTTP响应的所有Header列表。
     * 
     * @return Header数组
     */
    public Map<String, List<String>> getHeaderList()
    {
        ensureNotClosed();

        // Each row from native code holds a header name followed by its values.
        final String[][] result = getHeaderListNative(mNativePtr);

        // A null result is returned as null, not as an empty map.
        if (result == null)
        {
            return null;
        }

        final Map<String, List<String>> map = new HashMap<String, List<String>>(result.length);

        for (final String[] entry : result)
        {
            // The values are a subList view over the row; e.g. ["Set-Cookie", "a=1", "b=2"] maps
            // Set-Cookie to [a=1, b=2]. A row holding only a name maps to an empty list, and a
            // repeated name keeps only the last row.
            map.put(entry[0], Arrays.asList(entry).subList(1, entry.length));
        }

        return map;
    }

    /**
     * 获取返回Http的header
     * 
     * @return String
     */
    public String getHeaders()
    {
        ensureNotClosed();

        return getHeadersNative(mNativePtr);
    }

    /**
     * 获取输入流，用于读取服务端的响应
     * 
     * @return {@linkplain InputStream}对象
     */
    public InputStream getInputStream()
    {
        ensureNotClosed();

        // The stream is created once, and later calls return the same object.
        if (mInputStream != null)
        {
            return mInputStream;
        }

        final long nativeHandle = getInputStreamNative(mNativePtr);

        // A 0 handle throws SFException and leaves mInputStream null, so a later call tries again.
        if (nativeHandle == 0)
        {
            throw new SFException("getInputStreamNative failed");
        }

        mInputStream = new HttpInputStream(nativeHandle);

        return mInputStream;
    }

    /**
     * 返回https交互的response
     * 
     * @return String
     */
    public String getResponse()
    {
        ensureNotClosed();
        return getResponseNative(mNativePtr);
    }

    /**
     * 返回Http的响应结果值
     * 
     * @return long 响应结果值
     */
    public long getResponseCode()
    {
        ensureNotClosed();
        return getResponseCodeNative(mNativePtr);
    }

    /**
     * 设置Http请求的证书
     * 
     * @param certFilePath 客户端证书路径
     * @param certPassword 客户端证书密码
     * @param type 证书格式类型
     * @return 本HttpRequest对象
     */
    public HttpRequest setCert(final String certFilePath, final String certPassword, final CertType type)
    {
        // A null path is rejected even before the closed check.
        checkNotNull(certFilePath, "cert cannot be null");
        ensureNotClosed();

        // A null password becomes "" and a null type defaults to CERT_TYPE_BUS; the type reaches
        // native code as its intValue().
        final String password = (certPassword == null) ? "" : certPassword;
        final CertType certType = (type == null) ? CertType.CERT_TYPE_BUS : type;

        setCertNative(mNativePtr, certFilePath, password, certType.intValue());

        return this;
    }

    /**
     * 设置证书校验器
     * 
     * @param verifier 证书校验器，传null表示取消原来的校验器
     * @return 本HttpRequest对象
     */
    public HttpRequest setCertificateVerifier(final CertificateVerifier verifier)
    {
        ensureNotClosed();

        // isNull tells native code whether to install or remove the verifier; verification then
        // reaches this object through the weak self reference and dispatchCertificateVerifier.
        final long verifyNativePtr = setCertificateVerifierNative(mNativePtr, mNativeWeakSelfPtr, verifier == null);

        // A 0 handle for a non-null verifier counts as failure: it is logged, and the previous
        // verifier and handle stay in place.
        if ((verifier != null) && (verifyNativePtr == 0))
        {
            SFLogN.error(TAG, "setCertificateVerifierNative failed");
            return this;
        }

        mVerifier = verifier;

        // The old handle is destroyed only after the new call has succeeded, then replaced; when
        // clearing, the field takes whatever native code returned.
        if (mNativeCertVerifyPtr != 0)
        {
            destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
        }

        mNativeCertVerifyPtr = verifyNativePtr;

        return this;
    }

    /**
     * 设置Cipher
     * 
     * @return 本HttpRequest对象
     */
    public HttpRequest setCipher(final String cipher)
    {
        ensureNotClosed();

        // Null becomes "" so native code is never passed null.
        final String cipherString = (cipher == null) ? "" : cipher;
        setCipherNative(mNativePtr, cipherString);

        return this;
    }

    /**
     * 设置连接超时，单位秒
     * 
     * @param connectTimeout 请求连接超时
     * @return 本HttpRequest对象
     */
    public HttpRequest setConnectTimeout(final int connectTimeout)
    {
        ensureNotClosed();

        setConnectTimeoutNative(mNativePtr, connectTimeout);

        return this;
    }

    /**
     * 设置cookies，用于请求头，例如："user_name=xxx; user_pwd=xxx; "
     * 
     * @param cookies cookies
     * @return 本HttpRequest对象
     */
    public HttpRequest setCookies(final String cookies)
    {
        ensureNotClosed();

        final String cookieString = (cookies == null) ? "" : cookies;
        setCookiesNative(mNativePtr, cookieString);

        return this;
    }

    /**
     * 按map的key/value集合方式设置cookies
     * 
     * @param map 包含用户名/值对的cookie集合
     * @return 本HttpRequest对象
     */
    public HttpRequest setCookies(final Map<String, String> map)
    {
        ensureNotClosed();

        // Joins entries as key=value separated by ';'; e.g. {a=1, b=2} gives "a=1;b=2" in the
        // map's iteration order.
        final StringBuilder stringBuilder = new StringBuilder("");

        if ((map != null) && (!map.isEmpty()))
        {
            for (final Map.Entry<String, String> entry : map.entrySet())
            {
                stringBuilder.append(entry.getKey());
                stringBuilder.append('=');
                stringBuilder.append(entry.getValue());
                stringBuilder.append(';');
            }

            // Drops the ';' added after the last entry; this line runs only for a non-empty map,
            // so the builder is never empty here.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        // A null or empty map sends "".
        setCookiesNative(mNativePtr, stringBuilder.toString());

        return this;
    }

    /**
     * 设置Data Source，该功能用于直接从磁盘或者内存读取http body数据，无需进行Jvm内存copy，用于优化http data传输。 <b>注意：</b>该功能用于post请求，与setPostData，setPostBody等设置
     * Body数据的函数互斥
     * 
     * @param dataSource 用于读取http传输body的接口对象，传null表示取消原来的dataSource对象
     * @return 本HttpRequest对象
     */
    public HttpRequest setDataSource(final DataSource dataSource)
    {
        ensureNotClosed();

        // Same register-and-replace steps as setCertificateVerifier: on failure the old source is
        // kept, and on success the old handle is destroyed after the new source is stored.
        final long sourcePtr = setDataSourceNative(mNativePtr, mNativeWeakSelfPtr, dataSource == null);

        if ((dataSource != null) && (sourcePtr == 0))
        {
            SFLogN.error(TAG, "setDataSourceNative failed");
            return this;
        }

        mDataSource = dataSource;

        if (mNativeDataSourcePtr != 0)
        {
            destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
        }

        mNativeDataSourcePtr = sourcePtr;

        return this;
    }

    /**
     * 设置保存http 下载数据的接口，该功能用于直接将http数据保存到指定内存或者文件系统，无需进行Jvm内存copy。 <b>注意：</b>该功能用于http下载功能，与getInputStream等获取数据的函数互斥
     * 
     * @param dataTarget 保存http传输body数据的接口，传null表示取消原来的dataTarget对象
     * @return 本HttpRequest对象
     */
    public HttpRequest setDataTarget(final DataTarget dataTarget)
    {
        ensureNotClosed();

        // On failure the previous target and handle stay; on success the old handle is destroyed
        // and replaced.
        final long targetPtr = setDataTargetNative(mNativePtr, mNativeWeakSelfPtr, dataTarget == null);

        if ((dataTarget != null) && (targetPtr == 0))
        {
            SFLogN.error(TAG, "setDataTargetNative failed");
            return this;
        }

        mDataTarget = dataTarget;

        if (mNativeDataTargetPtr != 0)
        {
            destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
        }

        mNativeDataTargetPtr = targetPtr;

        return this;
    }

    /**
     * 设置进度观察者
     * 
     * @param listener DownloadProgressListener对象,同时也可以清除原来的进度观察者，null表示清除
     * @return 本HttpRequest对象
     */
    public HttpRequest setDownloadProgressListener(final DownloadProgressListener listener)
    {
        ensureNotClosed();
        // The field is set before the native call, and no handle comes back, so close() has
        // nothing extra to release; once cleared, dispatchProgressUpdated returns -1.
        mDownloadProgressListener = listener;
        setDownloadProgressListenerNative(mNativePtr, mNativeWeakSelfPtr, listener == null);
        return this;
    }

    /**
     * 设置是否跟随重定向（即301，302返回码）
     * 
     * @param followRedirects 是否支持重定向
     * @return 本HttpRequest对象
     */
    public HttpRequest setFollowRedirects(final boolean followRedirects)
    {
        ensureNotClosed();

        setFollowRedirectsNative(mNativePtr, followRedirects);

        return this;
    }

    /**
     * 设置国密版本
     * 
     * @param version 国密版本值
     * @return 本HttpRequest对象
     */
    public HttpRequest setGMVersion(final long version)
    {
        ensureNotClosed();

        setGMVersionNative(mNativePtr, version);

        return this;
    }

    /**
     * 设置是否使用keepalive
     * 
     * @param keepAlive 是否保持连接
     * @return 本HttpRequest对象
     */
    public HttpRequest setKeepAlive(final boolean keepAlive)
    {
        ensureNotClosed();

        setKeepAliveNative(mNativePtr, keepAlive);

        return this;
    }

    /**
     * 设置POST数据body
     * 
     * @param body http的post数据字符串
     * @return 本HttpRequest对象
     */
    public HttpRequest setPostBody(final String body)
    {
        ensureNotClosed();

        final String bodyString = (body == null) ? "" : body;
        setPostBodyNative(mNativePtr, bodyString);

        return this;
    }

    /**
     * 设置POST数据，用于http post请求中的http body
     * 
     * @param dataBuf post的二进制数据
     * @return 本HttpRequest对象
     */
    public HttpRequest setPostData(final byte[] dataBuf)
    {
        // Unlike setPostBody, null data is rejected rather than replaced with an empty value.
        checkNotNull(dataBuf, "data cannot be null");
        ensureNotClosed();

        setPostDataNative(mNativePtr, dataBuf);

        return this;
    }

    /**
     * 设置上传文件，用于http post请求中的http body
     * 
     * @param fileInfo 文件信息FileInfo对象
     * @return 本HttpRequest对象
     */
    public HttpRequest setPostFile(final FileInfo fileInfo)
    {
        checkNotNull(fileInfo, "fileInfo cannot be null");
        ensureNotClosed();

        // toArrays yields two arrays: index 0 goes to the param argument and index 1 to the file
        // argument of the native call.
        final String[][] arrays = fileInfo.toArrays();
        setPostFileNative(mNativePtr, arrays[0], arrays[1]);

        return this;
    }

    /**
     * 设置读写超时，单位秒
     * 
     * @param readTimeout 请求所有读操作超时
     * @return 本HttpRequest对象
     */
    public HttpRequest setReadTimeout(final int readTimeout)
    {
        ensureNotClosed();

        setReadTimeoutNative(mNativePtr, readTimeout);

        return this;
    }

    /**
     * 设置HTTP请求的Header信息
     * 
     * @param key Header的key
     * @param value 该key对应的value
     * @return 本HttpRequest对象
     */
    public HttpRequest setRequestHeader(final String key, final String value)
    {
        // A null key throws; a null value is sent as "".
        checkNotNull(key, "name cannot be null");
        ensureNotClosed();

        final String valueString = (value == null) ? "" : value;
        setRequestHeaderNative(mNativePtr, key, valueString);

        return this;
    }
    //将byte数组转换为十六进制字符串
    public static String toHexString(byte b[]) {
        // Null input gives "", which is what md5 returns on failure.
        if (b == null) {
            return "";
        }
        // Emits two lowercase hex digits per byte, high nibble first, so the length is exactly
        // twice the byte count.
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte element : b) {
            // The & widens the byte to int and masks off the sign bits, keeping indices in 0..15;
            // e.g. byte -85 (0xAB) gives (0xAB & 0xf0) >> 4 = 10 → 'a', then 0xAB & 0x0f = 11 →
            // 'b'.
            sb.append(hexDigits[(element & 0xf0) >> 4]);
            sb.append(hexDigits[element & 0x0f]);
        }
        return sb.toString();
    }
    /**
     * Indexed by a nibble value from 0 to 15.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
