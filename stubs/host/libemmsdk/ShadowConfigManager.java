/* Stand-in for libemmsdk's policy store behind com.garsadex.sandbox.business.ConfigManager (the maker's native core,
 * which can't be had): keeps the EMM policy the host gave at start or last update (in ShadowNativeStorage under
 * "EmmPolicy") and answers it for any package, or a default policy with every section present (nothing restricted)
 * when none was given. The secure (EMM white) apps are the app ids the app store handed the core ("EmmWhiteAppList"). */
package libemmsdk;

import com.garsadex.sandbox.business.ConfigManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;

@Implements(ConfigManager.class)
public class ShadowConfigManager {
    static final String DEFAULT_POLICY = "{\"androidScreenIntercept\":{\"on-off\":\"off\"},"
            + "\"waterMark\":{\"on-off\":\"off\",\"settings\":{}},"
            + "\"fileIsolation\":{\"settings\":{\"enableDistrustedFile\":1}},"
            + "\"shareIsolation\":{\"direction\":15,\"settings\":{\"whiteList\":{\"shareIn\":{\"packageName\":[]},"
            + "\"shareOut\":{\"packageName\":[]}}}},"
            + "\"clipboardIsolation\":{\"direction\":15,\"settings\":{\"allowCopySize\":0}}}";

    @Implementation
    protected static void updatePolicyNative(String policy) {
        ShadowNativeStorage.put("EmmPolicy", policy);
    }

    @Implementation
    protected static String getEmmPolicy(String packageName) {
        String policy = ShadowNativeStorage.get("EmmPolicy", "");
        return policy.isEmpty() ? DEFAULT_POLICY : policy;
    }

    @Implementation
    protected static ArrayList<String> getEmmWhiteAppList() {
        return new ArrayList<>(Arrays.asList(ShadowNativeStorage.get("EmmWhiteAppList", new String[0])));
    }
}
