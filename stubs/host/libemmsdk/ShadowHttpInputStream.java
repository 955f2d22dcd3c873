/* Stand-in for libemmsdk's response stream (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.https.HttpInputStream: reads the body a ShadowHttpRequest transfer received. */
package libemmsdk;

import com.garsadex.sdk.https.HttpInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;

@Implements(HttpInputStream.class)
public class ShadowHttpInputStream {
    @Implementation
    protected static int readInputStreamNative(long inputStream, byte[] buffer, int offset, int count) {
        return ShadowHttpRequest.<ByteArrayInputStream>of(inputStream).read(buffer, offset, count);
    }
}
