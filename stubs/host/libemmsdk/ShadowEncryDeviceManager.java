/* Stand-in for libemmsdk's device-id cipher behind EncryDeviceManager.nEncryptoMobileId: HMAC-SHA256 of the android id
 * under the core's device key, as hex (StoreInfoManager then takes its MD5 as the mobile id). */
package libemmsdk;

import com.garsadex.sdk.device.EncryDeviceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Implements(EncryDeviceManager.class)
public class ShadowEncryDeviceManager {
    @Implementation
    protected static String nEncryptoMobileId(String androidId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("libemmsdk-device-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
