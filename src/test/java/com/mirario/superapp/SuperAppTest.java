package com.mirario.superapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.igexin.sdk.PushManager;
import com.mirario.superapp.dialog.PrivacyDialog;
import com.mirario.superapp.ui.activity.LoginActivity;
import com.mirario.superapp.ui.activity.PrivacyActivity;
import com.mirario.superapp.util.AnalyseUtil;
import com.mirario.superapp.util.BadgeUtil;
import com.mirario.superapp.util.IpUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import io.dcloud.feature.sdk.DCUniMPSDK;

@RunWith(RobolectricTestRunner.class)
public class SuperAppTest {

    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private PrivacyDialog dialog() {
        return (PrivacyDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsPrivacyDialogWithoutConsent() {
        LoginActivity activity = start();
        assertTrue(activity.getApplication() instanceof WXApplication);
        assertSame(activity.getApplication(), WXApplication.instance);
        assertTrue(dialog().isShowing());
        assertTrue(dialog().contentTv.getText().toString().contains("《隐私政策》"));
    }

    @Test
    public void linksOpenTheirDocument() {
        LoginActivity activity = start();
        Spanned text = (Spanned) dialog().contentTv.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(dialog().contentTv);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
            page.findViewById(R.id.closeBtn).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void agreeStoresConsentAndStartsTheSdks() {
        PushManager.getInstance().calls.clear();
        UMConfigure.calls.clear();
        ReflectionHelpers.setField(DCUniMPSDK.getInstance(), "context", null);
        LoginActivity activity = start();
        dialog().agreeTv.performClick();
        assertTrue(AppConfig.instance.getBoolean(PrivacyDialog.isAgreePrivacy));
        assertFalse(PushManager.getInstance().calls.isEmpty());
        assertFalse(UMConfigure.calls.isEmpty());
        assertEquals(MobclickAgent.PageMode.MANUAL, MobclickAgent.pageMode);
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        assertTrue(QbSdk.getIsInitX5Environment());
        assertEquals("com.mirario.zjtu.UploadFileProvider", Tencent.lastCreated.authorities);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(dialog().isShowing());

        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeStoresRefusalAndFinishes() {
        LoginActivity activity = start();
        dialog().cancelTv.performClick();
        assertTrue(AppConfig.instance.appPreferences.contains("isagreeprivacy"));
        assertFalse(AppConfig.instance.getBoolean(PrivacyDialog.isAgreePrivacy));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storesSurviveRestartAndHash() {
        start();
        AppConfig.instance.putString("Token", "abc");
        AppConfig.instance.putInt("Count", 7);
        AppConfig.instance.putLong("Time", 9L);
        AppConfig.instance.putFloat("Ratio", 0.5f);
        AppConfig.instance.setContext(RuntimeEnvironment.getApplication());
        assertEquals("abc", AppConfig.instance.getString("TOKEN"));
        assertEquals(7, (int) AppConfig.instance.getInt("count"));
        assertEquals(9L, (long) AppConfig.instance.getLong("time"));
        assertEquals(0.5f, AppConfig.instance.getFloat("ratio"), 0);
        assertEquals(-1, (int) AppConfig.instance.getInt("missing"));
        AppConfig.instance.remove("Token");
        assertEquals("", AppConfig.instance.getString("token"));

        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        assertTrue(DataCache.instance.saveCacheData(null, "list", list));
        assertEquals(list, DataCache.instance.getCacheData(null, "list"));
        assertNull(DataCache.instance.getCacheData(null, "none"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataCache.instance.getHashData("abc"));
    }

    @Test
    public void ipRanges() {
        assertEquals(3232235651L, IpUtil.getIp2long("192.168.0.131"));
        assertEquals(IpUtil.getIp2long("10.1.2.3"), IpUtil.getIp2long2("10.1.2.3"));
        assertTrue(IpUtil.ipExistsInRange("192.168.0.133", "192.168.0.131-192.168.0.136"));
        assertFalse(IpUtil.ipExistsInRange("192.168.1.133", "192.168.0.131-192.168.0.136"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> IpUtil.ipExistsInRange("1.1.1.1", "1.1.1.1"));
    }

    @Test
    public void fileProviderAndReporting() throws Exception {
        start();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
        new FileWriter(file).append("x").close();
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.mirario.zjtu.UploadFileProvider", file);
        assertEquals("content://com.mirario.zjtu.UploadFileProvider/files/a.txt", uri.toString());

        AnalyseUtil.catchResult(new IllegalStateException("boom"));
        assertTrue(UMCrash.logs.get(UMCrash.logs.size() - 1).contains("boom"));
        ShadowBuild.setBrand("HUAWEI");
        BadgeUtil.setBadge(RuntimeEnvironment.getApplication(), 3);
        assertTrue(PushManager.getInstance().calls.contains("setHwBadgeNum 3"));
    }
}
