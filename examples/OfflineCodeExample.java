import android.app.Application;
import android.os.Looper;

import com.brameza.offcodesdk.QrCodeSDKControl;
import com.brameza.offcodesdk.SocketManager;
import com.brameza.offcodesdk.CloudSocketPush;
import com.brameza.offcodesdk.bean.OffLineSDKBean;
import com.brameza.offcodesdk.prefs.OfflineConfig;
import com.brameza.offcodesdk.server.PayPlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brameza.commerce.utils.JniQrCodeSign;

/** The offline-code SDK against the payment-platform stand-in: initsdk, then (behind the licence check) a voucher and a QR code. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCodeExample {
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        PayPlatformServer server = new PayPlatformServer();
        server.start();
        System.out.println("payment platform stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        QrCodeSDKControl sdk = QrCodeSDKControl.getInstance();

        sdk.initsdk(app, server.baseUrl(), bean -> lines.add("initsdk: " + bean.getMessageCode() + " " + bean.getMessage()));
        print(1);

        JniQrCodeSign.authorizeForTest(app.getFilesDir().getAbsolutePath());
        System.out.println("-- behind the check: the example puts the JniQrCodeSign stand-in in the authorised state --");
        sdk.getVoucher(app, PayPlatformServer.SNO, PayPlatformServer.ACCOUNT, new QrCodeSDKControl.getVoucherListener() {
            public void onVoucherSuccess(OffLineSDKBean bean) { lines.add("voucher: " + bean.getMessage() + " " + OfflineConfig.getVoucherNo()); }
            public void onVoucherFailed(OffLineSDKBean bean) { lines.add("voucher failed: " + bean.getRetCode() + " " + bean.getMessage()); }
            public void onFirstUse(boolean isFirst) { }
        });
        print(1);

        OfflineConfig.setServerSocketIp(server.socketUrl());
        sdk.getOfflineCodeByAccount(PayPlatformServer.SNO, PayPlatformServer.ACCOUNT, "1", new QrCodeSDKControl.getQrCodeListener() {
            public void onQrCodeSuccess(OffLineSDKBean bean) {
                lines.add("QR code (" + bean.getBytes().length + " bytes): " + new String(bean.getBytes(), StandardCharsets.UTF_8) + " " + bean.getMessage());
            }
            public void onQrCodeFailed(OffLineSDKBean bean) { lines.add("QR code failed: " + bean.getRetCode() + " " + bean.getMessage()); }
        }, new SocketManager.SocketManagerCallBack() {
            public void onError(String errorTxt) { lines.add("socket error: " + errorTxt); }
            public void onMessage(String msg) { lines.add("socket message: " + msg); }
            public void onConnected() { lines.add("socket connected"); }
            public void onHeart(int sysId) { }
            public void onSign(int sysId) { }
            public void receiveResult(SocketManager.ReceivedOperate operate, String value, CloudSocketPush.MsgContent msgBody) { }
        });
        print(2);
        long end = System.currentTimeMillis() + 10000;
        while (!server.pay(PayPlatformServer.ACCOUNT, "8.00") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        System.out.println("a POS charges 8.00 to the code's barcode");
        print(1);
        server.shutdown();
    }

    /** Runs the main looper until n more results have arrived, and prints them. */
    private void print(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (lines.size() < n && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (String line : lines) {
            System.out.println(line);
        }
        lines.clear();
    }
}
