/* Stand-in for libemmsdk's two StoreInfoManager natives: the core's config directory (under the app's local data dir)
 * and the mobile id it shares with the host's other apps, which on one device is the app's own mobile id. */
package libemmsdk;

import com.garsadex.sdk.device.StoreInfoManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(StoreInfoManager.class)
public class ShadowStoreInfoManager {
    @RealObject
    private StoreInfoManager real;

    @Implementation
    protected String[] getGarsadexConfigPaths() {
        File dir = new File(real.getLocalDataStorageDir(), "config");
        dir.mkdirs();
        return new String[]{dir.getAbsolutePath()};
    }

    @Implementation
    protected String getSharedMobileId() {
        return real.getMobileId();
    }
}
