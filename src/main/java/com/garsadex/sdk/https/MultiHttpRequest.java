/*
 * Wraps a batch of HTTP requests held in native code behind a handle returned by the native
 * factories, letting callers set timeouts, cipher, version and a result callback before executing.
 * get, post and createRequests check the url lists and pass them as arrays to native code, and the
 * constructor pairs the returned pointer with a weak global reference to this object. Native code
 * reports each result through dispatchResultCallback, which wraps the response pointer and
 * forwards it to the user callback. Every setter and execute check the closed flag first, and
 * close frees both native handles, with finalize as a fallback that logs where the unclosed
 * instance was created.
 */
package com.garsadex.sdk.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.garsadex.sdk.utils.SFLogN;

import java.io.Closeable;
import java.util.List;

public final class MultiHttpRequest implements Closeable {
    public final static String TAG = "MultiHttpRequest";

    /** 是否记录创建堆栈，以检测是否遗漏调用close **/
    public final static boolean TRACE_CLOSE = true;

    /** 创建MultiHttpRequest对象的堆栈信息，检测是否调用close **/
    public Throwable mStackTrace;

    /** 判断MultiHttpRequest是否已经close **/
    public boolean mClosed;


    /**
     * Flag telling destroyObjectNative that the pointer is the request object itself.
     */
    public static final int NATIVE_MULTI_HTTP_REQUEST = 1;

    /**
     * Flag telling destroyObjectNative that the pointer is the weak self reference.
     */
    public static final int NATIVE_WEAK_REF = 1 << 1;

    /** native MultiHttpRequest指针 **/
    public final long mNativePtr;

    /** 对当前MultiHttpRequest对象的弱引用指针，执行close时释放 **/
    public final long mNativeWeakSelfPtr;

    public ResultCallback mResultCallback;


    /**
     * The weak reference is created here, so each instance owns two native handles that close must
     * release.
     */
    public MultiHttpRequest(long nativePtr){
        mClosed = false;
        // A Throwable captured at construction records the creating call stack for the warning in
        // finalize.
        mStackTrace = TRACE_CLOSE ? new Throwable() : null;
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
        mNativePtr = nativePtr;
    }

    /**
     * 创建MultiHttpRequest
     * @param urls url列表
     * @return MultiHttpRequest
     */
    public static MultiHttpRequest get(final List<String> urls){
        // Rejects a null list, an empty list or any null element before anything native is
        // allocated.
        if (urls == null || urls.isEmpty() || urls.contains(null)) {
            throw new IllegalArgumentException("urls cannot be empty or null or contains null");
        }

        long nativePtr = getNative(urls.toArray(new String[urls.size()]));
        return new MultiHttpRequest(nativePtr);
    }

    /**
     * 创建MultiHttpRequest
     * @param urls url列表
     * @return MultiHttpRequest
     */
    public static MultiHttpRequest post(final List<String> urls){
        if (urls == null || urls.isEmpty() || urls.contains(null)) {
            throw new IllegalArgumentException("urls cannot be null or empty or contains null");
        }

        long nativePtr = postNative(urls.toArray(new String[urls.size()]));
        return new MultiHttpRequest(nativePtr);
    }

    /**
     * 创建MultiHttpRequest对象
     * @param urls url列表
     * @param methods 方法列表，与url一一对应，例如"GET", "PUT", "POST", "DELETE"等
     * @return MultiHttpRequest对象
     */
    public static MultiHttpRequest createRequests(final List<String> urls, final List<String> methods){
        if (urls == null || methods == null || urls.isEmpty() || methods.isEmpty()
                || urls.contains(null) || methods.contains(null)) {
            throw new IllegalArgumentException("urls and methods cannot be null or empty or contains null");
        }
        // Each url is paired with the method at the same index, so two urls with three methods are
        // rejected here.
        if (urls.size() != methods.size()) {
            throw new IllegalArgumentException("urls.size() MUST be same as methods.size()");
        }

        String[] urlArray = new String[urls.size()];
        String[] methodArray = new String[methods.size()];
        long nativePtr = createRequestsNative(urls.toArray(urlArray), methods.toArray(methodArray));
        return new MultiHttpRequest(nativePtr);
    }

    /**
     * 结果回调，供native回调
     * @param url 与结果对应的url
     * @param errcode 错误码
     * @param nativeResponsePtr native response ptr，为0时不创建HttpResponse
     * @return 结果回调的返回值；回调不存在时返回-1
     */
    @SuppressWarnings("unused")
    private int dispatchResultCallback(final String url, final int errcode,
                                       long nativeResponsePtr){
        // Returns -1 to the native caller when no callback is set, so the result goes unhandled.
        if (mResultCallback == null) {
            SFLogN.error(TAG, "mResultCallback not exist");
            return -1;
        }

        HttpResponse response = null;
        // A pointer of 0 means there is no response, and the callback then receives null.
        if (nativeResponsePtr != 0) {
            response = new HttpResponse(nativeResponsePtr);
        }

        return mResultCallback.onResultCallback(url, errcode, response);
    }

    private void ensureNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }

    private void ensureNotOnMainThread() {
        // Throws when the current thread's looper is the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /**
     * 设置连接超时时间
     * @param seconds 超时时间
     * @return MultiHttpRequest
     */
    public MultiHttpRequest setConnectTimeout(int seconds){
        ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, seconds);
        return this;
    }

    /**
     * 设置读取超时时间
     * @param seconds 超时时间
     * @return MultiHttpRequest
     */
    public MultiHttpRequest setReadTimeout(int seconds){
        ensureNotClosed();
        setReadTimeoutNative(mNativePtr, seconds);
        return this;
    }

    /**
     * 设置当前连接使用的加密套件，为null时使用空字符串
     * @param cipher 加密套件信息
     * @return MultiHttpRequest
     */
    public MultiHttpRequest setCipher(final String cipher){
        ensureNotClosed();
        // Native code receives an empty string instead of null.
        String cipherObj = cipher == null ? "" : cipher;
        setCipherNative(mNativePtr, cipherObj);
        return this;
    }

    /**
     * 设置当前连接(HTTPS)对应的GM版本
     * @param version GM版本
     * @return MultiHttpRequest
     */
    public MultiHttpRequest setGMVersion(long version){
        ensureNotClosed();
        setGMVersionNative(mNativePtr, version);
        return this;
    }

    /**
     * 设置结果回调，在网络请求完成时回调
     * @param resultCallback 结果回调
     * @return MultiHttpRequest
     */
    public MultiHttpRequest setResultCallback(ResultCallback resultCallback){
        ensureNotClosed();
        mResultCallback = resultCallback;
        // Passing the weak self pointer lets native code reach dispatchResultCallback on this
        // object; the boolean is true when the callback is being cleared.
        setResultCallbackNative(mNativePtr, mNativeWeakSelfPtr, resultCallback == null);
        return this;
    }

    /**
     * 执行当前MultiHttpRequest，结果通过结果回调返回
     * @return native执行结果
     */
    public int execute(){
        ensureNotClosed();
        // Results arrive through dispatchResultCallback; the return value is the native status.
        return executeNative(mNativePtr);
    }

    /**
     * Returns its argument unchanged so the check can be used inline.
     */
    public static <T> T checkNotNull(final T obj, final String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }


    @Override
    public void close() {
        // A second close throws instead of freeing the native handles twice.
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }

        mClosed = true;
        mStackTrace = null;
        // Each handle is released with the flag matching its kind, the weak self reference before
        // the request.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativePtr, NATIVE_MULTI_HTTP_REQUEST);
    }

    @Override
    public void finalize() throws Throwable {
        // Closes only objects that were never closed, which avoids the exception close throws on a
        // second call.
        if (!mClosed) {
            SFLogN.warn(TAG, "MultiHttpRequest instance not closed, create by ", mStackTrace);
            close();
        }

        super.finalize();
    }

    /**
     * 结果回调，方便用户在网络请求完成时处理结果
     */
    public interface ResultCallback {

        /**
         * 结果回调，在网络请求完成时回调
         * @param url 当前网络请求对应的url
         * @param errcode 网络请求结果
         * @param response 网络请求对应的HttpResponse，可能为null
         * @return 回调处理结果
         */
        int onResultCallback(final String url, int errcode, final HttpResponse response);
    }


    /**
     * The flag is NATIVE_MULTI_HTTP_REQUEST or NATIVE_WEAK_REF, matching the kind of pointer
     * passed.
     */
    public native static void destroyObjectNative(long nativePtr, int flag);

    public native static void setConnectTimeoutNative(long nativePtr, int seconds);

    public native static void setReadTimeoutNative(long nativePtr, int seconds);

    public native static void setCipherNative(long nativePtr, String cipher);

    public native static void setGMVersionNative(long nativePtr, long version);

    public native static int executeNative(long nativePtr);

    public native static void setResultCallbackNative(long nativeRequestsPtr,
                                                         long nativeResultCallbackPtr, boolean clearCallback);

    public native static long createRequestsNative(String[] urls, String[] methods);

    public native static long getNative(String[] urls);

    public native static long postNative(String[] urls);

    public native static long createWeakGlobalRefNative(Object self);
}
