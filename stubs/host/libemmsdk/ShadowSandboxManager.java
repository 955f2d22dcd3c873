/* Stand-in for libemmsdk's sandbox start (SandboxManager.initSandboxNative, the maker's native core, which can't be
 * had): the core keeps the policy the host gives at start; ShadowConfigManager answers it back. */
package libemmsdk;

import com.garsadex.sandbox.SandboxManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SandboxManager.class)
public class ShadowSandboxManager {

    @Implementation
    protected static void initSandboxNative(String keyInfo, String shareArgs) {
        ShadowConfigManager.updatePolicyNative(keyInfo);
    }
}
