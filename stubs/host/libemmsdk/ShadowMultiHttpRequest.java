/* Stand-in for libemmsdk's libcurl multi interface (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.https.MultiHttpRequest: executeNative performs each of its transfers (ShadowHttpRequest's, done
 * with java.net, with the connect and read timeouts, cipher and GM version set on it) and hands each result to
 * dispatchResultCallback: the url, libcurl's code (0 or the failure's) and the response handle (0 when nothing was
 * received). */
package libemmsdk;

import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.https.MultiHttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

@Implements(MultiHttpRequest.class)
public class ShadowMultiHttpRequest {
    static class Multi {
        final long[] transfers;
        long callbackRef;

        Multi(String[] urls, String[] methods) {
            transfers = new long[urls.length];
            for (int i = 0; i < urls.length; i++) {
                transfers[i] = ShadowHttpRequest.put(new ShadowHttpRequest.Transfer(urls[i], methods[i], null, null));
            }
        }
    }

    private static String[] all(String method, int n) {
        String[] methods = new String[n];
        java.util.Arrays.fill(methods, method);
        return methods;
    }

    @Implementation
    protected static long getNative(String[] urls) {
        return ShadowHttpRequest.put(new Multi(urls, all("GET", urls.length)));
    }

    @Implementation
    protected static long postNative(String[] urls) {
        return ShadowHttpRequest.put(new Multi(urls, all("POST", urls.length)));
    }

    @Implementation
    protected static long createRequestsNative(String[] urls, String[] methods) {
        return ShadowHttpRequest.put(new Multi(urls, methods));
    }

    @Implementation
    protected static long createWeakGlobalRefNative(Object self) {
        return ShadowHttpRequest.put(new WeakReference<>(self));
    }

    private static void each(long nativePtr, Consumer<ShadowHttpRequest.Transfer> set) {
        for (long t : ShadowHttpRequest.<Multi>of(nativePtr).transfers) {
            set.accept(ShadowHttpRequest.of(t));
        }
    }

    @Implementation
    protected static void setConnectTimeoutNative(long nativePtr, int seconds) {
        each(nativePtr, t -> t.connectTimeout = seconds);
    }

    @Implementation
    protected static void setReadTimeoutNative(long nativePtr, int seconds) {
        each(nativePtr, t -> t.readTimeout = seconds);
    }

    @Implementation
    protected static void setCipherNative(long nativePtr, String cipher) {
        each(nativePtr, t -> t.cipher = cipher);
    }

    @Implementation
    protected static void setGMVersionNative(long nativePtr, long version) {
        each(nativePtr, t -> t.gmVersion = version);
    }

    @Implementation
    protected static void setResultCallbackNative(long nativeRequestsPtr, long nativeResultCallbackPtr, boolean clearCallback) {
        ShadowHttpRequest.<Multi>of(nativeRequestsPtr).callbackRef = clearCallback ? 0 : nativeResultCallbackPtr;
    }

    @Implementation
    protected static int executeNative(long nativePtr) {
        Multi m = ShadowHttpRequest.of(nativePtr);
        for (long h : m.transfers) {
            ShadowHttpRequest.Transfer t = ShadowHttpRequest.of(h);
            int code = 0;
            try {
                t.perform();
            } catch (SFException e) {
                code = e.mErrorCode;
            }
            if (m.callbackRef != 0) {
                ShadowHttpRequest.upcall(m.callbackRef, "dispatchResultCallback",
                        new Class<?>[] {String.class, int.class, long.class}, t.url, code, code == 0 ? h : 0L);
            }
        }
        return 0;
    }

    @Implementation
    protected static void destroyObjectNative(long nativePtr, int flag) {
        Object o = ShadowHttpRequest.of(nativePtr);
        if (o instanceof Multi) {
            for (long t : ((Multi) o).transfers) {
                ShadowHttpRequest.remove(t);
            }
        }
        ShadowHttpRequest.remove(nativePtr);
    }
}
