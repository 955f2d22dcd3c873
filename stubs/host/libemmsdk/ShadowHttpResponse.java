/* Stand-in for libemmsdk's libcurl response (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.https.HttpResponse: a transfer MultiHttpRequest performed, read from ShadowHttpRequest's table. */
package libemmsdk;

import com.garsadex.sdk.https.HttpResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HttpResponse.class)
public class ShadowHttpResponse {
    @Implementation
    protected static String getHeadersNative(long resource) {
        return ShadowHttpRequest.getHeadersNative(resource);
    }

    @Implementation
    protected static long getInputStreamNative(long resource) {
        return ShadowHttpRequest.getInputStreamNative(resource);
    }

    @Implementation
    protected static String getResponseNative(long resource) {
        return ShadowHttpRequest.getResponseNative(resource);
    }

    @Implementation
    protected static long getResponseCodeNative(long resource) {
        return ShadowHttpRequest.getResponseCodeNative(resource);
    }
}
