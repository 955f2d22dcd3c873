import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.appstore.AppDownloader;
import com.garsadex.sdk.appstore.AppInfo;
import com.garsadex.sdk.appstore.AppList;
import com.garsadex.sdk.appstore.AppStore;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.storage.DataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import libemmsdk.AppFileServer;
import libemmsdk.ShadowAppStore;

/** The SDK's app store: a signed-in account's app list from the core stand-in, then one app downloaded from the local file server. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GarsadexCore.init2(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppFileServer server = new AppFileServer();
        byte[] apk;
        try (InputStream in = AppStoreExample.class.getResourceAsStream("/appstore-demo.apk")) {
            apk = in.readAllBytes();
        }
        String[][] apps = {
                {"1", "Mail", "com.example.mail", "0", "url", server.put("mail.apk", apk)},
                {"2", "Secure Browser", "com.garsadex.chrome", "3", "url", server.put("browser.apk", apk)},
                {"3", "Portal", "", "1", "h5_url", "https://portal.example.com"}};
        for (String[] a : apps) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", a[0]);
            m.put("name", a[1]);
            m.put("package", a[2]);
            m.put("type", a[3]);
            m.put("sso_id", "sso-" + a[0]);
            m.put(a[4], a[5]);
            ShadowAppStore.deploy("alice", m);
        }
        SFMobileSecuritySDK.getInstance().initSDK(app, SFSDKMode.MODE_VPN, 0, null);
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://vpn.example.com", "alice", "Alice@2024");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("signed in as " + DataStorageManager.getInstance().getLoginName() + "; APKs served at " + apps[0][5]);

        AppStore store = AppStore.getInstance();
        store.startService();
        System.out.println("store started, app list requested: " + store.requestAppList());
        List<AppList.AppListItem> items = new ArrayList<>();
        store.getAppList().copyTo(items);
        for (AppList.AppListItem item : items) {
            AppInfo info = item.appInfo;
            System.out.println("  " + info.appId + " " + info.appName + " [" + info.pkgName + "] type " + info.appType + " state " + info.state);
        }
        System.out.println("secure browser: " + store.getAppList().getSecureBrowser().appInfo.appName);

        AppList.AppListItem mail = store.getAppList().getItemByAppId("1");
        store.checkAndInstallItem(mail);
        for (long end = System.currentTimeMillis() + 10000; mail.downloadInfo.getState() == 1 && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Mail downloaded (state " + mail.downloadInfo.getState() + ") to " + AppDownloader.getFilePath(mail.appInfo));
        System.out.println("installer started: " + Shadows.shadowOf(app).getNextStartedActivity());
        store.stopService();
        server.close();
    }
}
