/* Stand-in for libemmsdk's SSO credentials (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.sso.SSOHelper: the signed-in user ("LoginName") and the SSO password and custom file name the core
 * keeps, read from ShadowNativeStorage. */
package libemmsdk;

import com.garsadex.sdk.sso.SSOHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSOHelper.class)
public class ShadowSSOHelper {
    @Implementation
    protected static String GetSSOUserName() {
        return ShadowNativeStorage.get("LoginName", "");
    }

    @Implementation
    protected static String GetSSOPassword() {
        return ShadowNativeStorage.get("SSOPassword", "");
    }

    @Implementation
    protected static String GetCustomFileName() {
        return ShadowNativeStorage.get("CustomFileName", "");
    }
}
