import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKFlags;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.storage.DataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The security SDK against its native core's stand-in (stubs/host/libemmsdk, accounts in accounts.json):
 *  init, a password login, status, a policy update, logout, printing each result. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySdkExample {
    static final String GATEWAY = "https://vpn.example.com";

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        SFMobileSecuritySDK sdk = SFMobileSecuritySDK.getInstance();

        sdk.initSDK(app, SFSDKMode.MODE_VPN_SANDBOX, SFSDKFlags.FLAGS_VPN_MODE_TCP | SFSDKFlags.FLAGS_SUPPORT_MANAGE_POLICY, null);
        System.out.println("init: inited=" + sdk.isInited() + " mode=" + sdk.mSDKMode + " flags=0x" + Integer.toHexString(sdk.mFlags)
                + " sdk " + sdk.getSdkVersion() + ", status " + sdk.getAuthStatus());

        sdk.setAuthResultListener(new SFAuthResultListener() {
            public void onAuthProgress(SFAuthType type, SFBaseMessage msg) { System.out.println("  progress " + type + ": " + msg.mErrStr); }
            public void onAuthSuccess(SFBaseMessage msg) { System.out.println("  success: " + msg); }
            public void onAuthFailed(SFAuthType type, SFBaseMessage msg) { System.out.println("  failed " + type + ": " + msg); }
        });
        sdk.registerLogoutListener((type, msg) -> System.out.println("  logout " + type + ": " + msg));

        System.out.println("password login alice / wrong password:");
        sdk.startPasswordAuth(GATEWAY, "alice", "wrong");
        idle();
        System.out.println("password login alice / Alice@2024:");
        sdk.startPasswordAuth(GATEWAY, "alice", "Alice@2024");
        System.out.println("  status while signing in: " + sdk.getAuthStatus());
        idle();
        DataStorageManager store = DataStorageManager.getInstance();
        System.out.println("status: " + sdk.getAuthStatus() + ", tunnel " + sdk.queryTunnelStatus() + ", user " + store.getLoginName()
                + " at " + store.getVPNAddress() + ", twfid " + store.getTwfid() + ", online " + sdk.isOnline());
        System.out.println("  local policy pushed by the gateway: " + sdk.getLocalPolicy());

        String policy = "{\"androidScreenIntercept\":{\"on-off\":\"off\"},\"waterMark\":{\"on-off\":\"off\",\"settings\":{}},"
                + "\"fileIsolation\":{\"settings\":{\"enableDistrustedFile\":0}},\"shareIsolation\":{\"direction\":0,\"settings\":{}},"
                + "\"clipboardIsolation\":{\"direction\":0,\"settings\":{\"allowCopySize\":5}}}";
        System.out.println("policy update " + policy + ": " + sdk.updatePolicy(policy));
        idle();
        System.out.println("  local policy now: " + sdk.getLocalPolicy());
        try {
            sdk.updatePolicy("{\"androidScreenIntercept\":");
        } catch (IllegalArgumentException e) {
            System.out.println("policy update (malformed): refused, " + e.getMessage());
        }

        System.out.println("logout:");
        sdk.logout();
        System.out.println("  status while logging out: " + sdk.getAuthStatus());
        idle();
        System.out.println("status: " + sdk.getAuthStatus() + ", tunnel " + sdk.queryTunnelStatus() + ", online " + sdk.isOnline());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
