package com.garsadex.atrust.appStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.garsadex.atrust.JNIBridge.JniTool;
import com.garsadex.sdk.Internal.GarsadexCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

/** The calls the aTrust core makes into the app store through JniTool. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    @Test
    public void coreLaunchesInstallsAndReadsTheSignerDigest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GarsadexCore.getInstance().initialized = false;
        GarsadexCore.init2(app);
        JniTool.sContext = app;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(AppStore.InstanceHolder.class, "instance", new AppStore());
        byte[] cert = {0x30, 0x0a, 0x06, 0x03, 0x55, 0x04, 0x03, 0x13, 0x03, 0x4d, 0x61, 0x69};
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.mail";
        pi.signatures = new Signature[] {new Signature(cert)};
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName("com.example.mail", "com.example.mail.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        JSONObject info = new JSONObject(JniTool.getAppInstalledInfo("com.example.mail"));
        String sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(cert)));
        assertEquals(sha256, info.getJSONObject("data").getJSONArray("signInfo").getString(0));

        AppStore store = AppStore.getInstance();
        assertTrue(store.launchApp(app, "{\"appType\":4,\"packageID\":\"com.example.mail\"}"));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(store.launchApp(app, "{\"appType\":1,\"packageID\":\"com.example.absent\"}"));
        assertTrue(store.launchApp(app, "{\"appType\":3,\"url\":\"https://portal.example.com\"}"));
        assertEquals("https://portal.example.com", shadowOf(app).getNextStartedActivity().getDataString());

        File apk = new File(app.getExternalFilesDir(null), "download/mail.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        JniTool.installApp(new JSONObject().put("id", "7").put("packageID", "com.example.mail")
                .put("destinationFilePath", apk.getPath()).toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("7", store.getAppIds().get("com.example.mail"));
        assertFalse(store.installApp(app, "{\"id\":\"8\",\"packageID\":\"com.example.gone\",\"destinationFilePath\":\"/nowhere.apk\"}", false));
    }

    @Test
    public void coreInstallsAnApkFromItsFilesDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JniTool.sContext = app;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File apk = new File(JniTool.getAndroidDirPath(), "mail.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        JniTool.installApp(new JSONObject().put("id", "7").put("packageID", "com.example.mail")
                .put("destinationFilePath", apk.getPath()).toString());
        assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
        File cached = new File(app.getCacheDir(), "mail.apk");
        Files.write(cached.toPath(), new byte[] {'P', 'K'});
        assertFalse(AppStore.getInstance().installApp(app, new JSONObject().put("id", "7")
                .put("packageID", "com.example.mail").put("destinationFilePath", cached.getPath()).toString(), false));
    }

    @Test
    public void silentInstallShowsTheConfirmationTheResultAsksFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "mail.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        assertTrue(AppStore.getInstance().installApp(app, new JSONObject().put("id", "7")
                .put("packageID", "com.example.mail").put("destinationFilePath", apk.getPath()).toString(), true));
        Intent confirm = new Intent(Intent.ACTION_VIEW, Uri.parse("package:com.example.mail"));
        app.sendBroadcast(new Intent(shadowOf(app).getBroadcastIntents().get(0))
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(confirm.getData(), started == null ? null : started.getData());
    }
}
