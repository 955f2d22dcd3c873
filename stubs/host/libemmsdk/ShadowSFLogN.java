/* Stand-in for libemmsdk's log sink behind SFLogN.setLogLevelNative: the core keeps the level in its store, where
 * NativeStorage's log level reads it back. */
package libemmsdk;

import com.garsadex.sdk.utils.SFLogN;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SFLogN.class)
public class ShadowSFLogN {
    @Implementation
    protected static void setLogLevelNative(int level) {
        ShadowNativeStorage.put("LogLevel", level);
    }
}
