/* Stand-in for the payment platform's server, which can't be had: MockWebServer on 127.0.0.1 answering each
   brameza.pay.* / brameza.mobile.* method the offline-code SDK posts (signed form, Base64 request) from the accounts,
   vouchers, SMS codes, barcodes and payments it keeps, and serving the pay-result WebSocket at /socket.
   It always refuses the SDK name list (the licence check), so initsdk's authorisation fails. */
package com.brameza.offcodesdk.server;

import com.brameza.offcodesdk.utils.crypto.SignUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PayPlatformServer {
    public static final String ACCOUNT = "100231";
    public static final String SNO = "20210001";
    public static final String PHONE = "13800000000";

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> vouchers = new HashMap<>();
    private final Map<String, Account> barcodes = new HashMap<>();
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Account {
        String account, sno, name, phone, acctype, pin, voucher, hashKey, userData, barcode;
        String single = "50.00", day = "200.00", nonPwd = "20.00";
        final JSONArray history = new JSONArray();

        Account(String account, String sno, String name, String phone, String acctype) {
            this.account = account;
            this.sno = sno;
            this.name = name;
            this.phone = phone;
            this.acctype = acctype;
        }
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (PayPlatformServer.this) {
                String code = text.startsWith("(") && text.endsWith(")") ? text.substring(1, text.length() - 1) : null;
                if (code != null && barcodes.containsKey(code)) {
                    sockets.put(code, webSocket);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }
    };

    public PayPlatformServer() {
        Account a = new Account(ACCOUNT, SNO, "张三", PHONE, "1");
        a.history.put(record("第一食堂", "-12.50"));
        accounts.put(a.account, a);
        accounts.put("100232", new Account("100232", SNO, "张三", PHONE, "2"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/socket";
    }

    /** The SMS the platform sent to this phone (what its owner reads). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A POS charging the account's current barcode: recorded in its history and pushed on the socket that subscribed it. */
    public synchronized boolean pay(String account, String amount) {
        Account a = accounts.get(account);
        WebSocket ws = a == null || a.barcode == null ? null : sockets.remove(a.barcode);
        if (ws == null) {
            return false;
        }
        a.history.put(record("POS消费", "-" + amount));
        barcodes.remove(a.barcode);
        return ws.send(json("retcode", "0", "barcode", a.barcode, "account", account, "amount", amount).toString());
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        if ("/socket".equals(request.getPath())) {
            return new MockResponse().withWebSocketUpgrade(socketListener);
        }
        try {
            HashMap<String, String> form = new HashMap<>();
            for (String pair : request.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            String sign = decode(form.remove("sign"));
            if (!sign.equals(SignUtil.sign(form))) {
                return reply(fail("90", "签名错误"));
            }
            String method = form.get("method");
            if ("/PhoneOperation/MobileOperator".equals(request.getPath()) != "brameza.mobile.getsdkpaylist".equals(method)) {
                return reply(fail("91", "接口地址错误"));
            }
            String body = new String(Base64.getDecoder().decode(decode(form.get("request"))), StandardCharsets.UTF_8);
            return reply(answer(method, new JSONArray(body).getJSONObject(0).getJSONObject(method)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(fail("99", "请求格式错误:" + e).toString());
        }
    }

    private JSONObject answer(String method, JSONObject in) throws JSONException {
        Account a;
        switch (method) {
            case "brameza.pay.getsdknamelist":
                return fail("10", "SDK未登记，不下发包名列表");
            case "brameza.pay.getvoucher":
                a = accounts.get(in.optString("account"));
                if (a == null || !a.sno.equals(in.optString("pwd")) || in.optString("sdkname").isEmpty()) {
                    return fail("11", "账号或学工号错误");
                }
                vouchers.remove(a.voucher);
                a.voucher = hex(8);
                a.hashKey = hex(16);
                a.userData = hex(8);
                vouchers.put(a.voucher, a);
                return ok(json("VOUCHER", a.voucher, "FIRSTUSE", a.pin == null ? "0" : "1"));
            case "brameza.pay.getofflinebyvoucher":
                a = vouchers.get(in.optString("voucher"));
                if (a == null) {
                    return fail("12", "凭证无效");
                }
                return ok(offlineParams(a).put("ALGORITHMFLAG", "1").put("IDNO", a.sno).put("KEYID", "1").put("OFFLINEINVALIDDAYS", "7")
                        .put("OFFLINESWITCH", "1").put("SYSTEMTIME", now()));
            case "brameza.pay.getbarcodesdk":
                a = vouchers.get(in.optString("voucher"));
                if (a == null || !a.account.equals(in.optString("payacc"))) {
                    return fail("13", "凭证无效");
                }
                barcodes.remove(a.barcode);
                a.barcode = String.valueOf(100000000000000000L + (random.nextLong() >>> 1) % 900000000000000000L);
                barcodes.put(a.barcode, a);
                return ok(offlineParams(a).put("BARCODE", a.barcode));
            case "brameza.pay.getaccountbysno":
                JSONArray list = new JSONArray();
                for (Account x : accounts.values()) {
                    if (x.sno.equals(in.optString("sno"))) {
                        list.put(json("ACCOUNT", x.account, "NAME", x.name, "ACCTYPE", x.acctype));
                    }
                }
                return list.length() == 0 ? fail("14", "无此学工号") : ok(list);
            case "brameza.mobile.getsdkpaylist":
                a = accounts.get(in.optString("account"));
                return a == null ? fail("15", "账号不存在") : ok(a.history);
            case "brameza.pay.getfirstuse":
                a = accounts.get(in.optString("account"));
                return a == null ? fail("15", "账号不存在") : ok(new JSONObject().put("FIRSTUSE", a.pin == null ? 0 : 1));
            case "brameza.pay.sendmessage":
                for (Account x : accounts.values()) {
                    if (x.phone.equals(in.optString("phone"))) {
                        smsCodes.put(x.phone, String.format("%06d", random.nextInt(1000000)));
                        return ok(new JSONObject());
                    }
                }
                return fail("16", "手机号未绑定");
            case "brameza.pay.modifypwd":
                a = vouchers.get(in.optString("voucher"));
                if (a == null || !in.optString("authcode").equals(smsCodes.get(a.phone))) {
                    return fail("17", "验证码错误");
                }
                if (!in.optString("newpwd").matches("\\d{6}")) {
                    return fail("18", "密码须为6位数字");
                }
                smsCodes.remove(a.phone);
                a.pin = in.optString("newpwd");
                return ok(new JSONObject());
            case "brameza.pay.checkpwd":
                a = accounts.get(in.optString("id"));
                return a == null || a.pin == null || !a.pin.equals(in.optString("pwd")) ? fail("19", "密码错误") : ok(new JSONObject());
            case "brameza.pay.queryaccinfo":
                a = accounts.get(in.optString("account"));
                if (a == null || !a.acctype.equals(in.optString("acctype"))) {
                    return fail("15", "账号不存在");
                }
                return ok(json("ACCOUNT", a.account, "ACCTYPE", a.acctype, "SINGLELIMIT", a.single, "DAYCOSTLIMIT", a.day, "NONPWDLIMIT", a.nonPwd));
            case "brameza.pay.paylimitemodify":
                a = vouchers.get(in.optString("voucher"));
                if (a == null || !a.acctype.equals(in.optString("acctype"))) {
                    return fail("13", "凭证无效");
                }
                try {
                    BigDecimal single = new BigDecimal(in.optString("singlelimit"));
                    BigDecimal day = new BigDecimal(in.optString("daycostlimit"));
                    BigDecimal nonPwd = new BigDecimal(in.optString("nonpwdlimit"));
                    if (single.signum() < 0 || nonPwd.signum() < 0 || single.compareTo(day) > 0) {
                        return fail("20", "限额不合法");
                    }
                    a.single = single.toPlainString();
                    a.day = day.toPlainString();
                    a.nonPwd = nonPwd.toPlainString();
                    return ok(new JSONObject());
                } catch (NumberFormatException e) {
                    return fail("20", "限额不合法");
                }
            default:
                return fail("92", "未知方法" + method);
        }
    }

    private JSONObject offlineParams(Account a) throws JSONException {
        return json("ACCOUNT", a.account, "USERHASHKEY", a.hashKey, "OFFLINEUSERDATA", a.userData, "OFFLINENUMBER", "10",
                "OFFLINEEFFECTIVETIME", "7", "VERSION", "1", "PID", "P" + a.account);
    }

    private JSONObject record(String merchant, String amount) {
        return json("MERCHANT", merchant, "AMOUNT", amount, "TIME", now());
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JSONObject json(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put(kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject ok(Object obj) throws JSONException {
        return json("retcode", "0", "errmsg", "成功").put("obj", obj);
    }

    private static JSONObject fail(String retcode, String errmsg) {
        return json("retcode", retcode, "errmsg", errmsg);
    }

    private static MockResponse reply(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(body.toString());
    }
}
