/* Stand-in for libemmsdk's app-store calls of com.garsadex.sdk.appstore.AppStore (the maker's native core, which can't
 * be had). It keeps the gateway's deployment (the apps each account is given, deploy()); requestAppListXmlNative
 * answers the apps of the live session's account (the session of ShadowNativeStorage's "Twfid"; "" when there is
 * none, as after a sign-out) in the XML that AppListUtil reads, and keeps it as the core's cached list ("AppListXml"). The white list it is given is the core's list of secure apps ("EmmWhiteAppList"). */
package libemmsdk;

import com.garsadex.sdk.appstore.AppStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(AppStore.class)
public class ShadowAppStore {
    private static final Map<String, List<Map<String, String>>> deployed = new HashMap<>();

    /** Gives an app (its app-list fields: id, name, package, type, url...) to an account. */
    public static void deploy(String user, Map<String, String> app) {
        deployed.computeIfAbsent(user, k -> new ArrayList<>()).add(app);
    }

    public static String[] whiteList() {
        return ShadowNativeStorage.get("EmmWhiteAppList", new String[0]).clone();
    }

    @Resetter
    public static void reset() {
        deployed.clear();
    }

    @Implementation
    protected static String requestAppListXmlNative() {
        String user = ShadowMobileSecurity.sessions.getOrDefault(ShadowNativeStorage.get("Twfid", ""), "");
        if (user.isEmpty()) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><applist>");
        for (Map<String, String> app : deployed.getOrDefault(user, new ArrayList<>())) {
            xml.append("<app>");
            for (Map.Entry<String, String> e : app.entrySet()) {
                String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml.append('<').append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append('>');
            }
            xml.append("</app>");
        }
        String list = xml.append("</applist>").toString();
        ShadowNativeStorage.put("AppListXml", list);
        return list;
    }

    @Implementation
    protected static int setWhiteAppListNative(String[] ssoIds) {
        ShadowNativeStorage.put("EmmWhiteAppList", ssoIds.clone());
        return 0;
    }
}
