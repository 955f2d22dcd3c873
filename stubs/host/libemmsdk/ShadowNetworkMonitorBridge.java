/* Stand-in for libemmsdk's network state input (the maker's native core, which can't be had) behind
 * com.garsadex.sdk.NetworkMonitorBridge.NotifyState: the core keeps each change it is told, the new state with the last. */
package libemmsdk;

import com.garsadex.sdk.NetworkMonitorBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(NetworkMonitorBridge.class)
public class ShadowNetworkMonitorBridge {
    public static final List<List<Map<String, String>>> changes = new CopyOnWriteArrayList<>();

    @Resetter
    public static void reset() {
        changes.clear();
    }

    @Implementation
    protected void NotifyState(Map<String, String> curInfo, Map<String, String> lastInfo) {
        changes.add(Arrays.asList(new HashMap<>(curInfo), new HashMap<>(lastInfo)));
    }
}
