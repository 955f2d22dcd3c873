/* Stand-in for libemmsdk's side of JniTool (the maker's native core, which can't be had): the core keeps the network
 * state the Java monitor reports (1 = lost, 0 = connected) and, when the name servers change, reads the device's DNS
 * servers again through JniTool.getDnsList(), as its resolver does. */
package libemmsdk;

import com.garsadex.atrust.JNIBridge.JniTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniTool.class)
public class ShadowJniTool {
    public static volatile Integer networkLost;
    public static volatile String dnsList;

    @Implementation
    protected static void native_onNetworkChanged(int isNetworkLost) {
        networkLost = isNetworkLost;
    }

    @Implementation
    protected static void native_onNameserverChanged() {
        dnsList = JniTool.getDnsList();
    }
}
