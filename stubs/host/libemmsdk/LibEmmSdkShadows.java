/* Robolectric runs only the @Resetter methods that a ShadowProvider lists (not those of robolectric.properties'
 * shadows): this one, named in src/test/resources/META-INF/services, resets the native core's stand-ins after each test. */
package libemmsdk;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class LibEmmSdkShadows implements ShadowProvider {
    @Override
    public void reset(ClassTracker tracker) {
        ShadowNativeStorage.reset();
        ShadowMobileSecurity.reset();
        ShadowAppStore.reset();
        ShadowCryptoFilesManager.reset();
        ShadowHttpRequest.reset();
        ShadowProcessMsgManager.reset();
        ShadowNetworkMonitorBridge.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
