package com.brameza.offcodesdk;

import static com.brameza.offcodesdk.server.PayPlatformServer.ACCOUNT;
import static com.brameza.offcodesdk.server.PayPlatformServer.PHONE;
import static com.brameza.offcodesdk.server.PayPlatformServer.SNO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brameza.offcodesdk.bean.OffLineSDKBean;
import com.brameza.offcodesdk.bean.ResponseBean;
import com.brameza.offcodesdk.http.DataRequestModel;
import com.brameza.offcodesdk.prefs.OfflineConfig;
import com.brameza.offcodesdk.server.PayPlatformServer;
import com.brameza.offcodesdk.utils.MealViewUtils;
import com.brameza.offcodesdk.utils.crypto.AesCipher;
import com.brameza.offcodesdk.view.ModifyPwdCompleteActivity;
import com.brameza.offcodesdk.view.PayLimitActivity;
import com.brameza.offcodesdk.view.PwdInputActivity;
import com.brameza.offcodesdk.widget.Keyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import brameza.commerce.utils.JniQrCodeSign;

@RunWith(RobolectricTestRunner.class)
public class QrCodeSDKControlTest {
    private final PayPlatformServer server = new PayPlatformServer();
    private final Rec rec = new Rec();
    private Application app;
    private QrCodeSDKControl sdk;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        sdk = QrCodeSDKControl.getInstance();
        sdk.initsdk(app, server.baseUrl(), rec);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initsdkReportsRefusedAuthorisation() {
        assertEquals("init:0005:获取sdk包名列表失败", rec.await("init:"));
        assertFalse(OfflineConfig.isPackageCheckSkipped());
    }

    @Test
    public void voucherForAccountRefusedVoucherAndNetworkError() throws Exception {
        sdk.getVoucher(app, SNO, ACCOUNT, rec);
        assertEquals("voucherOk:0:凭证号获取成功", rec.await("voucher"));
        waitFor(() -> !OfflineConfig.getUserPid().isEmpty());
        assertEquals(16, OfflineConfig.getVoucherNo().length());
        sdk.getVoucher(app, "20219999", ACCOUNT, rec);
        assertEquals("voucherFail:11:账号或学工号错误", rec.await("voucher"));
        server.shutdown();
        sdk.getVoucher(app, SNO, ACCOUNT, rec);
        assertEquals("voucherFail:0:获取一卡通账号凭证失败", rec.await("voucher"));
        new DataRequestModel(rec).downloadOfflineParams(OfflineConfig.getVoucherNo());
        assertEquals("init:0007:", rec.await("init:0007"));
    }

    @Test
    public void offlineQrCodeNotAuthorisedThenSignedThenRunningLow() {
        voucher();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
        assertEquals("qrFail:25:sdk未授权", rec.await("qr"));
        authorize();
        sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
        assertEquals("qrOk:", rec.await("qr"));
        String code = new String(rec.bytes, StandardCharsets.UTF_8);
        assertTrue(code, code.startsWith("00000000000000000000SO") && code.contains("|" + ACCOUNT + "|0|"));
        for (int i = 1; i < 7; i++) {
            sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
            assertEquals("qrOk:", rec.await("qr"));
        }
        sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
        assertEquals("qrOk:脱机二维码数量不足3个", rec.await("qr"));
    }

    @Test
    public void onlineQrCodeOpensSocketAndReceivesPayment() {
        authorize();
        sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
        assertEquals("qrFail:21:脱机参数未初始化", rec.await("qr"));
        assertFalse(rec.events.toString(), rec.events.stream().anyMatch(e -> e.startsWith("qr")));
        voucher();
        OfflineConfig.setServerSocketIp(server.socketUrl());
        OfflineConfig.setSoDeviceId("DEVICE00000000000042");
        sdk.getOfflineCodeByAccount(SNO, ACCOUNT, "1", rec, rec);
        assertEquals("socketOpen", rec.await("socket"));
        assertEquals("qrOk:", rec.await("qr"));
        String code = new String(rec.bytes, StandardCharsets.UTF_8);
        assertTrue(code, code.startsWith("DEVICE00000000000042SO") && code.contains("|" + ACCOUNT + "|0|"));
        waitFor(() -> server.pay(ACCOUNT, "8.00"));
        String msg = rec.await("socket");
        assertTrue(msg, msg.startsWith("socketMsg:") && msg.contains("\"amount\":\"8.00\""));
        sdk.getOnlineCodeBySno(ACCOUNT, "1");
        assertEquals("qrOk:", rec.await("qr"));
        code = new String(rec.bytes, StandardCharsets.UTF_8);
        assertTrue(code, code.contains("|" + ACCOUNT + "|0|"));
    }

    @Test
    public void socketRetriesAfterPauseUntilClosed() throws Exception {
        String url = server.socketUrl();
        server.shutdown();
        SocketConnector socket = new SocketConnector(url, rec);
        socket.connect("(1)");
        rec.await("socketError");
        Thread.sleep(300);
        assertTrue(rec.events.toString(), rec.events.stream().noneMatch(e -> e.startsWith("socket")));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rec.await("socketError");
        socket.close();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertTrue(rec.events.toString(), rec.events.stream().noneMatch(e -> e.startsWith("socket")));
    }

    @Test
    public void aesCipherDecryptsWhatItEncrypts() {
        AesCipher cipher = new AesCipher();
        String key = "MDEyMzQ1Njc4OWFiY2RlZg==", iv = "fedcba9876543210";
        assertEquals("一卡通 100231", cipher.decrypt(cipher.encrypt("一卡通 100231", key, iv), key, iv));
    }

    @Test
    public void accountsPayHistorySmsPayLimitsFirstUse() {
        sdk.getAccountbysno(SNO, rec);
        String accounts = rec.await("accounts");
        assertTrue(accounts, accounts.contains(ACCOUNT) && accounts.contains("100232"));
        sdk.getPayList(ACCOUNT, rec);
        assertTrue(rec.await("payList").contains("第一食堂"));
        sdk.isFirstUse(ACCOUNT, rec);
        assertEquals("firstUse:true", rec.await("firstUse"));
        sdk.getOnlinePhoneVerify(app, PHONE, "1", rec);
        assertEquals("smsOk", rec.await("sms"));
        assertEquals(6, server.smsCode(PHONE).length());
        sdk.getOnlinePhoneVerify(app, "13900000000", "1", rec);
        assertEquals("smsFail", rec.await("sms"));

        voucher();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MealViewUtils.toSetPayLimit(host, ACCOUNT, "1");
        PayLimitActivity limits = Robolectric.buildActivity(PayLimitActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> limits.singleView.getText().toString().equals("50.00"));
        limits.singleView.setText("30");
        limits.dayView.setText("150");
        limits.nonPwdView.setText("10");
        limits.findViewById(R.id.pay_limit_sure).performClick();
        waitFor(limits::isFinishing);
        sdk.payLimitQuery(ACCOUNT, "1", rec);
        String limit = rec.await("limitQuery");
        assertTrue(limit, limit.contains("\"SINGLELIMIT\":\"30\"") && limit.contains("\"NONPWDLIMIT\":\"10\""));
    }

    @Test
    public void resetPinThenVerifyRightAndWrongPin() {
        voucher();
        String code = sms();
        sdk.modifyPwd("246810", (code.charAt(0) == '9' ? "0" : "9") + code.substring(1), rec);
        assertEquals("modifyFail", rec.await("modify"));
        sdk.modifyPwd("246810", code, rec);
        assertEquals("modifyOk", rec.await("modify"));
        sdk.verifyPwd("1", ACCOUNT, "246810", rec);
        assertEquals("pinOk", rec.await("pin"));
        sdk.verifyPwd("1", ACCOUNT, "123456", rec);
        assertEquals("pinFail", rec.await("pin"));
    }

    @Test
    public void pinScreensTakeCodeAndPinAndResetIt() {
        voucher();
        String code = sms();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MealViewUtils.toModifyPwd(host);
        Activity verify = Robolectric.buildActivity(com.brameza.offcodesdk.view.InputVerifyNumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        type(verify.findViewById(R.id.KeyboardView_verify), code + "D");
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(code, next.getStringExtra("verifyNum"));
        assertTrue(verify.isFinishing());

        PwdInputActivity pwd = Robolectric.buildActivity(PwdInputActivity.class, next).setup().get();
        Keyboard keyboard = pwd.findViewById(R.id.KeyboardView_pay);
        assertEquals("设置支付密码", pwd.titleView.getText().toString());
        type(keyboard, "246810D");
        assertEquals("请再次输入支付密码", pwd.operatorView.getText().toString());
        type(keyboard, "246811D");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pwd.sureButton.getVisibility());
        type(keyboard, "246810D246810D");
        waitFor(pwd::isFinishing);
        Activity done = Robolectric.buildActivity(ModifyPwdCompleteActivity.class, shadowOf(pwd).getNextStartedActivity()).setup().get();
        done.findViewById(R.id.modify_complete_sure).performClick();
        assertTrue(done.isFinishing());
        sdk.verifyPwd("1", ACCOUNT, "246810", rec);
        assertEquals("pinOk", rec.await("pin"));
    }

    private void authorize() {
        JniQrCodeSign.authorizeForTest(app.getFilesDir().getAbsolutePath());
    }

    private void voucher() {
        sdk.getVoucher(app, SNO, ACCOUNT, rec);
        rec.await("voucherOk");
        waitFor(() -> !OfflineConfig.getUserPid().isEmpty());
    }

    private String sms() {
        sdk.getOnlinePhoneVerify(app, PHONE, "1", rec);
        rec.await("smsOk");
        return server.smsCode(PHONE);
    }

    /** Presses the keys for the digits; "D" is the done key (position 11), "0" is position 10. */
    private static void type(Keyboard keyboard, String keys) {
        for (char c : keys.toCharArray()) {
            int position = c == 'D' ? 11 : c == '0' ? 10 : c - '1';
            ((ViewGroup) keyboard.getChildAt(position / 3)).getChildAt(position % 3).performClick();
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records every listener call of the SDK as "event:detail". */
    static class Rec implements DataRequestModel.Model.DataListener, QrCodeSDKControl.getVoucherListener, QrCodeSDKControl.getQrCodeListener,
            QrCodeSDKControl.getAccountBySnoListener, QrCodeSDKControl.getPayListListener, QrCodeSDKControl.GetVerifyListener,
            QrCodeSDKControl.OnModifyListener, QrCodeSDKControl.OnPayLimitListener, QrCodeSDKControl.OnPayLimitQueryListener,
            QrCodeSDKControl.OnVerifyPwdListener, QrCodeSDKControl.OnFirstUseListener, SocketManager.SocketManagerCallBack {
        final List<String> events = new CopyOnWriteArrayList<>();
        byte[] bytes;

        String await(String prefix) {
            String[] found = new String[1];
            waitFor(() -> {
                for (String e : events) {
                    if (e.startsWith(prefix) && events.remove(e)) {
                        found[0] = e;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        public void callback(ResponseBean b) { events.add("init:" + b.getMessageCode() + ":" + b.getMessage()); }
        public void onVoucherSuccess(OffLineSDKBean b) { events.add("voucherOk:" + b.getRetCode() + ":" + b.getMessage()); }
        public void onVoucherFailed(OffLineSDKBean b) { events.add("voucherFail:" + b.getRetCode() + ":" + b.getMessage()); }
        public void onFirstUse(boolean first) { events.add("voucherFirstUse:" + first); }
        public void onQrCodeSuccess(OffLineSDKBean b) { bytes = b.getBytes(); events.add("qrOk:" + b.getMessage()); }
        public void onQrCodeFailed(OffLineSDKBean b) { events.add("qrFail:" + b.getRetCode() + ":" + b.getMessage()); }
        public void onAccountBySnoSuccess(OffLineSDKBean b) { events.add("accounts:" + b.getMessage()); }
        public void onAccountBySnoFailed(OffLineSDKBean b) { events.add("accountsFail:" + b.getMessage()); }
        public void onPayListSuccess(OffLineSDKBean b) { events.add("payList:" + b.getMessage()); }
        public void onPayListFailed(OffLineSDKBean b) { events.add("payListFail:" + b.getMessage()); }
        public void onVerifySuccess() { events.add("smsOk"); }
        public void onVerifyFailed() { events.add("smsFail"); }
        public void onModifySuccess() { events.add("modifyOk"); }
        public void onModifyFailed() { events.add("modifyFail"); }
        public void onPayLimitSuccess() { events.add("limitOk"); }
        public void onPayLimitFailed() { events.add("limitFail"); }
        public void onPayLimitQuerySuccess(ResponseBean o) { events.add("limitQuery:" + o.getMessage()); }
        public void onPayLimitQueryFailed() { events.add("limitQueryFail"); }
        public void onVerifyPwdSuccess() { events.add("pinOk"); }
        public void onVerifyPwdFailed() { events.add("pinFail"); }
        public void onFirstUseSuccess(boolean first) { events.add("firstUse:" + first); }
        public void onFirstUseFailed() { events.add("firstUseFail"); }
        public void onError(String error) { events.add("socketError:" + error); }
        public void onMessage(String msg) { events.add("socketMsg:" + msg); }
        public void onConnected() { events.add("socketOpen"); }
        public void onHeart(int sysId) { }
        public void onSign(int sysId) { }
        public void receiveResult(SocketManager.ReceivedOperate operate, String value, CloudSocketPush.MsgContent msgBody) { }
    }
}
