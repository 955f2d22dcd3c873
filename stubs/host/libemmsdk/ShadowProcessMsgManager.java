/* Stand-in for libemmsdk's process listener (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.storageipc.ProcessMsgManager: the core takes in each message another process sent, in order. */
package libemmsdk;

import com.garsadex.sdk.storageipc.ProcessMsgManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ProcessMsgManager.class)
public class ShadowProcessMsgManager {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Resetter
    public static void reset() {
        received.clear();
    }

    @Implementation
    protected static void notifyNativeProcessListener(String message) {
        received.add(message);
    }
}
