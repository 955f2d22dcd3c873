/*
 * Builds signed POST requests to a payment server and turns each reply into a ResponseBean passed
 * to one DataListener. Every public request method follows the same steps. It wraps its inputs as
 * a one-element JSON array keyed by a method name, adds signing fields through signRequest, and
 * posts the map with OkGo. A top-level retcode of "0" then maps to a success code and anything
 * else to a failure code. Replies that carry offline QR parameters go to the native JniQrCodeSign
 * library through initOfflineCode, which resets the stored code counter that getOfflineQrCode
 * advances on each native fetch. State shared between calls lives in OfflineConfig, including the
 * voucher, user pid, barcode, file path, counter and authorized flag.
 */
package com.brameza.offcodesdk.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brameza.offcodesdk.SocketConnector;
import com.brameza.offcodesdk.SocketManager;
import com.brameza.offcodesdk.prefs.OfflineConfig;
import com.brameza.offcodesdk.bean.OffLineCodeByAccountBean;
import com.brameza.offcodesdk.bean.ResponseBean;
import com.brameza.offcodesdk.bean.SdkNameListBean;
import com.brameza.offcodesdk.bean.VoucherBean;
import com.brameza.offcodesdk.bean.VoucherBeanFailed;
import com.brameza.offcodesdk.bean.getOfflineQrCodeBean;
import com.brameza.offcodesdk.bean.getOnlineQrCodeBean;
import com.brameza.offcodesdk.bean.getSoOfflineQrCodeBean;
import com.brameza.offcodesdk.utils.JsonParser;
import com.brameza.offcodesdk.utils.Logger;
import com.brameza.offcodesdk.utils.ByteLoader;
import com.brameza.offcodesdk.utils.crypto.RequestEncoder;
import com.brameza.offcodesdk.utils.crypto.SignUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.JniQrCodeSign;

/**
 * Results never come back as return values, except from getOfflineQrCode; every other outcome
 * reaches the caller only through listener.callback, often as several calls in a fixed order.
 */
public class DataRequestModel {

    /**
     * Set only inside getBarcodeAndConnect, which closes the previous instance before assigning a
     * new one, so repeated barcode requests do not leave earlier connections open.
     */
    public SocketManager socket;
    /**
     * Created and started by the constructor through startWorkerThread; each DataRequestModel owns
     * its own thread.
     */
    public HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so anything posted to it runs on that thread rather than
     * the caller's.
     */
    public Handler handler;
    /**
     * Receives every result code this class produces; it is set once in the constructor and is
     * never checked for null before use.
     */
    public Model.DataListener listener;
    /**
     * Endpoint appended to HttpConfig.BASE_URL by every request except getPayList, which posts to
     * OPERATOR_PATH instead.
     */
    public static String PAY_COMMON_PATH = "/PhonePay/MobilePayCommon";
    public static String OPERATOR_PATH = "/PhoneOperation/MobileOperator";
    /**
     * Each method-name constant is used twice per request: as the key of the outer JSON object in
     * the body, and as the "method" parameter that signRequest adds. Using the same constant keeps
     * the two in step.
     */
    public static String GET_SDK_NAME_LIST = "brameza.pay.getsdknamelist";
    public static String GET_VOUCHER = "brameza.pay.getvoucher";
    public static String GET_OFFLINE_BY_VOUCHER = "brameza.pay.getofflinebyvoucher";
    public static String GET_BARCODE_BY_VOUCHER = "brameza.pay.getbarcodebyvoucher";
    public static String GET_SDK_PAY_LIST = "brameza.mobile.getsdkpaylist";
    public static String GET_BARCODE_SDK = "brameza.pay.getbarcodesdk";
    public static String GET_ACCOUNT_BY_SNO = "brameza.pay.getaccountbysno";
    public static String GET_FIRST_USE = "brameza.pay.getfirstuse";
    public static String SEND_MESSAGE = "brameza.pay.sendmessage";
    public static String CHECK_PWD = "brameza.pay.checkpwd";
    public static String MODIFY_PWD = "brameza.pay.modifypwd";
    public static String QUERY_ACC_INFO = "brameza.pay.queryaccinfo";
    public static String PAY_LIMIT_MODIFY = "brameza.pay.paylimitemodify";

    /**
     * Starts the worker thread immediately, so constructing an instance always creates one new
     * running HandlerThread.
     */
    public DataRequestModel(Model.DataListener listener) {
        this.listener = listener;
        startWorkerThread();
    }

    /**
     * Completes the form parameters for a request and signs them; every public request method
     * calls this right before posting. It adds method, timestamp, v, registerid and the encoded
     * request body to the caller's map, signs the map as it then stands, and adds the URL-encoded
     * signature as "sign". The map passed in is filled in place and also returned.
     */
    private HashMap<String, String> signRequest(HashMap<String, String> param, JSONArray jsonArray, String method) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe
            // and requests may be built from different threads. The device's default time zone
            // applies.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date(System.currentTimeMillis()));
            param.put("method", method);
            // The timestamp is URL-encoded before signing, so the signature covers the encoded
            // form. For example, the space between date and time becomes "+" and each colon
            // becomes "%3A".
            param.put("timestamp", URLEncoder.encode(date, "utf-8"));
            param.put("v", "1.0");
            param.put("registerid", "mobileby");
            // RequestEncoder turns the [{"method.name":{...}}] array into a string, which is then
            // URL-encoded like the timestamp before it goes into the map.
            String requestStr = RequestEncoder.encode(jsonArray);
            param.put("request", URLEncoder.encode(requestStr, "UTF-8"));
            // Signing must come after every other field has been put, or the server would see
            // fields the signature does not cover. It must also come before "sign" is added, so
            // that the signature does not cover itself.
            String signStr = SignUtil.sign(param);
            signStr = URLEncoder.encode(signStr, "UTF-8");
            param.put("sign", signStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }


    /**
     * Hands an offline-parameter reply to the native library and reports the outcome. Only
     * responseStr, the stored voucher number and file path, and the constant 1 reach the native
     * call; ver, key, userData, account, effectiveDate and offlineTimes are used for logging, and
     * account is also copied into the result beans. isOnline adds a second success callback for
     * the barcode flows.
     */
    private void initOfflineCode(String ver, String key, String userData, String account, String effectiveDate, String offlineTimes, boolean isOnline, String responseStr) {
        // Each Integer.valueOf here parses its argument while the log text is built. If ver,
        // offlineTimes, effectiveDate or account is not a decimal integer, a NumberFormatException
        // is thrown before the native call, and no callback is made.
        Logger.log("DataRequestModelchushihua", "ver " + Integer.valueOf(ver) + "\n" +
                "offline_times " + Integer.valueOf(offlineTimes) + "\n" +
                "expdate_unit " + 1 + "\n" +
                "expdate " + Integer.valueOf(effectiveDate) + "\n" +
                "use " + 1 + "\n" +
                "server_data " + userData + "\n" +
                "sha1_user_key " + key + "\n" +
                "account " + Integer.valueOf(account) + "\n" +
                "voucher_no " + OfflineConfig.getVoucherNo() + "\n" +
                "filename " + OfflineConfig.getFilePath()
        );
        // The native call reads the offline parameters out of the full JSON reply. Its result is
        // another JSON string with a nested message.retcode.
        String initCodeStr = JniQrCodeSign.getInstance().QqrInitParam(responseStr, OfflineConfig.getVoucherNo(), 1, OfflineConfig.getFilePath());
        Logger.log("DataRequestModel", "initcode" + initCodeStr);
        // A native retcode of 0 means initialisation succeeded. Any other value, including -1 from
        // unparsable output, takes the failure branch.
        if (parseMessageRetcode(initCodeStr) == 0) {
            // The counter restarts at 0 with each fresh set of parameters, so the next
            // getOfflineQrCode asks the native library for code index 0.
            OfflineConfig.setCodeCount(0);
            ResponseBean r =  new ResponseBean("0012", "");
            r.setSno(account);
            listener.callback(r);
            // The barcode flows pass true, so listeners get 0012 followed by 0018, both tagged
            // with the account. downloadOfflineParams passes false and gets 0012 alone.
            if (isOnline) {
                ResponseBean sucresult =  new ResponseBean("0018", "");
                sucresult.setSno(account);
                listener.callback(sucresult);
            }
        } else {
            // A failed native init sends 0013 with no sno, and the code counter is left unchanged.
            listener.callback(new ResponseBean("0013", ""));
        }
    }

    /**
     * Creates the worker thread and a Handler tied to its looper; called only from the
     * constructor.
     */
    private void startWorkerThread() {
        handlerThread = new HandlerThread("read_or_write_card_thread");
        // start() must run before getLooper(), since a HandlerThread that has not been started
        // returns no looper and the Handler constructor below would fail.
        handlerThread.start();

        //  创建带looper的handler
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
            }
        };
    }


    /**
     * Reads the top-level string "retcode" from a server reply. It returns "-1" when the text is
     * not a JSON object or has no retcode, so callers treat such replies the same as a non-zero
     * server code.
     */
    private String parseRetcode(String text) {
        String retcode = "-1";
        try {
            JSONObject jsonObject = new JSONObject(text);
            // getString also accepts a numeric retcode and returns its text, so a reply with
            // retcode 0 as a number still compares equal to "0".
            retcode = jsonObject.getString("retcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retcode;
    }

    /**
     * Reads the integer retcode nested under "message", the shape used by native library results.
     * It returns -1 when parsing fails, which never matches the 0, 25 or 999 cases its callers
     * test for.
     */
    private int parseMessageRetcode(String text) {
        int retcode = -1;
        try {
            JSONObject jsonObject = new JSONObject(text);
            retcode = jsonObject.getJSONObject("message").getInt("retcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retcode;
    }

    /**
     * Synchronously fetches one offline QR code from the native library, using the stored counter
     * as the code index. It returns a bean with qrcode data and a tip message on success. On
     * failure it also fires callback 0017 and returns a bean whose qrcode data is unset.
     */
    public OffLineCodeByAccountBean getOfflineQrCode(int account) {
        OffLineCodeByAccountBean offLineCodeByAccount = new OffLineCodeByAccountBean();
        String userPid = OfflineConfig.getUserPid();
        Log.e("DataRequestModel", String.format("--第%s次取码-account为:%s--存储路径为%s-userPid为%s", OfflineConfig.getCodeCount(), account, OfflineConfig.getFilePath(), userPid));
        // The account, the current counter, the user pid stored by the last parameter download,
        // and the storage path are all handed to the native generator. The counter picks which
        // code comes next.
        String text = JniQrCodeSign.getInstance().OqrGetQrcode(account, OfflineConfig.getCodeCount(), userPid, OfflineConfig.getFilePath());
        int estatus = parseMessageRetcode(text);
        // Both 0 and 999 carry a usable code; 999 additionally means supply is running low.
        if (estatus == 0 || 999 == estatus) {
            Logger.log("DataRequestModel", "--so获取二维码成功--" + Thread.currentThread().getName() + text);
            // The counter advances only after a successful fetch. For example, a counter of 4 asks
            // for index 4 and then stores 5, so a failed attempt leaves the index unchanged for
            // the next try.
            OfflineConfig.setCodeCount(OfflineConfig.getCodeCount() + 1);
            getSoOfflineQrCodeBean bean = JsonParser.parse(text, getSoOfflineQrCodeBean.class);
            offLineCodeByAccount.setQrcodeData(bean.getMessage().getQrcode_data());
            // Only the 999 case sets a non-empty tip, so callers can show a warning while still
            // using the returned qrcode data.
            if (999 == estatus) {
                offLineCodeByAccount.setTipMessage("脱机二维码数量不足3个");
            } else {
                offLineCodeByAccount.setTipMessage("");
            }

        } else {
            // The native error text is taken from message.retmsg. This parse assumes the output is
            // JSON with a message object even when the retcode was not 0 or 999.
            getSoOfflineQrCodeBean bean1 = JsonParser.parse(text, getSoOfflineQrCodeBean.class);
            String retmsg = bean1.getMessage().getRetmsg();
            bean1.getMessage().getRetcode();
            // Native retcode 25 clears the authorized flag that requestSdkNameList sets. The
            // listener is still notified through the 0017 callback below.
            if (parseMessageRetcode(text) == 25) {
                OfflineConfig.setAuthorized(false);
            }
            // This constructor carries the numeric native status alongside the fixed code 0017, so
            // listeners can tell failure causes apart.
            listener.callback(new ResponseBean(estatus, "0017", retmsg));
            Log.e("DataRequestModel", "getOfflineCodeByAccount: " + text);
            offLineCodeByAccount.setTipMessage("");
            offLineCodeByAccount.setTipMessage("");
        }
        return offLineCodeByAccount;
    }


    //获取SDK包名列表
    public void requestSdkNameList() {
        // The request body is [{"brameza.pay.getsdknamelist":{}}]; the inner object is empty
        // because this request takes no inputs.
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            outerBody.put(GET_SDK_NAME_LIST, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_SDK_NAME_LIST);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    // A transport error makes no listener callback here, so callers waiting for
                    // 0001, 0011 or 0005 receive nothing on network failure.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "SDK包名列表" + Thread.currentThread().getName() + response.body());

                        String responseStr = response.body();
                        // A top-level retcode of "0" is the only path to native authorization. Any
                        // other reply, including one that cannot be parsed, yields 0005.
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            SdkNameListBean sdkNameListBean = JsonParser.parse(responseStr, SdkNameListBean.class);

                            // The school code and package-name list from the reply are written
                            // through the native library to the configured file path.
                            String text = JniQrCodeSign.getInstance().OqrSetPackageName(sdkNameListBean.getObj().getSCHOOLCODE(), sdkNameListBean.getObj().getSDKNAMELIST(), OfflineConfig.getFilePath());
                            Log.e("DataRequestModel", "--" + text);
                            if (parseMessageRetcode(text) == 0) {
                                // The listener receives 0001 before the authorized flag is set to
                                // true, so a listener that reads OfflineConfig inside this
                                // callback still sees the old value.
                                listener.callback(new ResponseBean("0001", "sdk 授权成功 "));
                                OfflineConfig.setAuthorized(true);
                            } else {
                                // A native failure sends 0011 and does not change the authorized
                                // flag, so an earlier true value stays in place.
                                listener.callback(new ResponseBean("0011", "sdk 授权失败"));
                            }
                        } else {
                            listener.callback(new ResponseBean("0005", "获取sdk包名列表失败"));
                        }
                    }
                });
    }

    //通过授权码换取脱机二维码参数
    public void downloadOfflineParams(String voucher) {
        // The voucher is stored before the request is sent, so it is kept even when the download
        // fails.
        OfflineConfig.setVoucher(voucher);
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("voucher", voucher);
            outerBody.put(GET_OFFLINE_BY_VOUCHER, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_OFFLINE_BY_VOUCHER);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport errors and non-zero retcodes both report 0007, so listeners
                        // cannot tell them apart by code.
                        listener.callback(new ResponseBean("0007", ""));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--下载脱机二维码参数--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        // Of the fields read below, only ver, useKey, userData, account,
                        // effectiveDate and offlineNumber are passed on, and initOfflineCode uses
                        // them for logging and the account tag. The native library receives the
                        // whole responseStr.
                        if ("0".equals(retcode)) {
                            getOfflineQrCodeBean bean = JsonParser.parse(responseStr, getOfflineQrCodeBean.class);
                            String useKey = bean.getObj().getUSERHASHKEY();
                            String userData = bean.getObj().getOFFLINEUSERDATA();
                            String algorithmFlag = bean.getObj().getALGORITHMFLAG();
                            String account = bean.getObj().getACCOUNT();
                            String idNo = bean.getObj().getIDNO();
                            String keyID = bean.getObj().getKEYID();
                            String effectiveDate = bean.getObj().getOFFLINEEFFECTIVETIME();
                            String systemTime = bean.getObj().getSYSTEMTIME();
                            String invalidDate = bean.getObj().getOFFLINEINVALIDDAYS();
                            String offlineSwitch = bean.getObj().getOFFLINESWITCH();
                            String offlineNumber = bean.getObj().getOFFLINENUMBER();
                            String ver = bean.getObj().getVERSION();

                            // The pid must be stored before initOfflineCode and any later
                            // getOfflineQrCode, since the native code fetch reads it from
                            // OfflineConfig.
                            OfflineConfig.setUserPid(bean.getObj().getPID());

                            // isOnline is false here, so a successful init yields only 0012 and no
                            // 0018.
                            initOfflineCode(ver, useKey, userData, account, effectiveDate, offlineNumber, false, responseStr);
                            // 0003 is sent after initOfflineCode returns, so listeners always see
                            // 0012 or 0013 first. If initOfflineCode throws on a non-numeric
                            // field, 0003 is never sent.
                            listener.callback(new ResponseBean("0003", ""));
                        } else {
                            listener.callback(new ResponseBean("0007", ""));
                        }
                    }
                });
    }

    //发送验证码
    public void sendVerifyCode(String account, String phone) {
        // Posts account and phone under brameza.pay.sendmessage. It reports 0021 or 0022 with the
        // raw reply body, and 0022 with a fixed message on transport error.
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("account", account);
            innerBody.put("phone", phone);
            outerBody.put(SEND_MESSAGE, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, SEND_MESSAGE);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0022", "获取验证码失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--获取验证码返回信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0021", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0022", response.body()));
                        }
                    }
                });
    }

    //获取账号凭证
    public void getVoucher(String sdkName, String account, String pwd) {
        // Exchanges sdkname, account and pwd for a voucher string. Success reports 0002 with the
        // voucher as the message; failures report 0006.
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("sdkname", sdkName);
            innerBody.put("account", account);
            innerBody.put("pwd", pwd);
            outerBody.put(GET_VOUCHER, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_VOUCHER);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The error body is still parsed as a VoucherBean. When parsing gives no
                        // bean, a fixed 0006 message is sent; otherwise the bean's retcode and
                        // errmsg are forwarded with 0006.
                        VoucherBean voucherBean = JsonParser.parse(response.body(), VoucherBean.class);
                        Logger.log("DataRequestModel", "获取一卡通账号凭证" + "--请求失败--" );
                        listener.callback(voucherBean == null ? new ResponseBean("0006", "获取一卡通账号凭证失败") : new ResponseBean(voucherBean.getRetcode(), "0006", voucherBean.getErrmsg()));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "获取一卡通账号凭证" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            VoucherBean bean = JsonParser.parse(responseStr, VoucherBean.class);
                            // The voucher is delivered as the bean's message. This class does not
                            // store it; downloadOfflineParams stores the voucher it is later
                            // given.
                            listener.callback(new ResponseBean("0002", bean.getObj().getVOUCHER()));
                            bean.getObj().getFIRSTUSE().equals("0");

                        } else {
                            // Non-zero replies are parsed with the failure shape, and their server
                            // retcode and errmsg are forwarded with the fixed code 0006.
                            VoucherBeanFailed voucherBean = JsonParser.parse(responseStr, VoucherBeanFailed.class);
                            listener.callback(new ResponseBean(voucherBean.getRetcode(), "0006", voucherBean.getErrmsg()));
                        }
                    }
                });
    }

    //获取联机二维码
    public void getBarcodeAndConnect(String url, String payacc, String paytype, String voucher, SocketManager.SocketManagerCallBack socketManagerCallBack) {
        // Requests an online barcode plus offline parameters, opens a socket that sends the
        // barcode to url, then initialises offline codes from the same reply. paytype is only
        // logged and is not sent to the server.
        Logger.log("DataRequestModel", "联机码参数" + "--payacc" + payacc + "paytype" + paytype + "voucher" + voucher);
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("payacc", payacc);
            innerBody.put("voucher", voucher);
            outerBody.put(GET_BARCODE_SDK, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_BARCODE_SDK);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.log("DataRequestModel", "--联机二维码、脱机二维码参数--" + Thread.currentThread().getName() + response.body());

                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            // The raw reply is kept in OfflineConfig before any parsing, so it is
                            // stored even if a later step throws.
                            OfflineConfig.setOnlineResponse(response.body());

                            getOnlineQrCodeBean bean = JsonParser.parse(response.body(), getOnlineQrCodeBean.class);
                            String barcode = bean.getObj().getBARCODE();
                            Logger.log("DataRequestModel", "联机二维码数据" + barcode);
                            String account = bean.getObj().getACCOUNT();
                            String key = bean.getObj().getUSERHASHKEY();
                            String effectiveTime = bean.getObj().getOFFLINEEFFECTIVETIME();
                            String offlineTimes = bean.getObj().getOFFLINENUMBER();
                            String userData = bean.getObj().getOFFLINEUSERDATA();
                            String ver = bean.getObj().getVERSION();

                            // As in downloadOfflineParams, the pid must be stored before offline
                            // codes can be drawn.
                            OfflineConfig.setUserPid(bean.getObj().getPID());

                            // Any earlier socket is closed before the field is overwritten, so
                            // only the newest barcode's connection remains referenced.
                            if (socket != null) {
                                socket.close();
                            }

                            socket = new SocketConnector(url, socketManagerCallBack);
                            // The barcode is sent wrapped in parentheses; a barcode ABC123 is sent
                            // as "(ABC123)".
                            socket.connect("(" + barcode + ")");

                            // 0004 goes out before offline init, so the full success order is
                            // 0004, then 0012 and 0018, or 0004 then 0013 if native init fails.
                            listener.callback(new ResponseBean("0004", ""));

                            OfflineConfig.setBarcode(bean.getObj().getBARCODE());
                            // isOnline is true, so a successful init adds 0018 after 0012.
                            initOfflineCode(ver, key, userData, account, effectiveTime, offlineTimes, true, responseStr);

                        } else {
                            // On a non-zero retcode the raw reply goes out as 0008, followed by
                            // 0018 tagged with payacc, so 0018 arrives on this failure path too.
                            listener.callback(new ResponseBean("0008", responseStr));
                            ResponseBean offlineQrcodeErrorBean = new ResponseBean("0018", "");
                            offlineQrcodeErrorBean.setSno(payacc);
                            listener.callback(offlineQrcodeErrorBean);
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A transport error sends only 0018 tagged with payacc. With the other
                        // paths, this means 0018 reaches the listener in every outcome except a
                        // failed native init.
                        ResponseBean offlineQrcodeInitBean = new ResponseBean("0018", "");
                        offlineQrcodeInitBean.setSno(payacc);
                        listener.callback(offlineQrcodeInitBean);
                    }
                });
    }

    //设置支付限额
    public void setPayLimit(String voucher, String acctype, String singleLimit, String dayCostLimit, String nonPwdLimit) {
        // Sends voucher, acctype and the three limit values as given, without checking them, under
        // brameza.pay.paylimitemodify. It reports 0025 or 0026 with the raw reply, and 0026 with a
        // fixed message on transport error.
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        Logger.log("DataRequestModel", "--支付限额设置信息voucher--" + voucher);
        Logger.log("DataRequestModel", "--支付限额设置信息acctype--" + acctype);
        try {
            innerBody.put("voucher", voucher);
            innerBody.put("acctype", acctype);
            innerBody.put("singlelimit", singleLimit);
            innerBody.put("daycostlimit", dayCostLimit);
            innerBody.put("nonpwdlimit", nonPwdLimit);
            outerBody.put(PAY_LIMIT_MODIFY, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, PAY_LIMIT_MODIFY);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0026", "免密额度设置失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--支付限额设置信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0025", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0026", response.body()));
                        }
                    }
                });
    }

    //通过学工号获取帐号列表
    public void queryAccountList(String sno) {
        // Looks up accounts for a sno. It reports 0019 or 0020 with the raw reply, and 0020 with a
        // fixed message on transport error.
        Logger.log("DataRequestModel", "通过学工号获取帐号列表信息参数--sno" + sno);
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("sno", sno);
            outerBody.put(GET_ACCOUNT_BY_SNO, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_ACCOUNT_BY_SNO);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0020", "请求失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {


                        String responseStr = response.body();
                        Logger.log("DataRequestModel", "--通过学工号获取帐号列表信息--" + Thread.currentThread().getName() + responseStr);
                        String retcode = parseRetcode(responseStr);
                        // Only the code is chosen by branch; the same single callback is made in
                        // both cases.
                        ResponseBean r;

                        if ("0".equals(retcode)) {
                            r = new ResponseBean("0019", responseStr);
                        } else {
                            r = new ResponseBean("0020", responseStr);
                        }
                        listener.callback(r);
                    }
                });
    }

    //支付限额查询
    public void queryPayLimit(String account, String acctype) {
        // Queries account info for account and acctype under brameza.pay.queryaccinfo. It reports
        // 0027 or 0028 with the raw reply, and 0028 with a fixed message on transport error.
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("account", account);
            innerBody.put("acctype", acctype);
            outerBody.put(QUERY_ACC_INFO, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, QUERY_ACC_INFO);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0028", "支付限额查询失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--支付限额查询信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0027", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0028", response.body()));
                        }
                    }
                });
    }

    //获取联机二维码
    public void getOnlineBarcode(String payacc, String paytype, String voucher) {
        // Same request and reply handling as getBarcodeAndConnect without opening a socket.
        // Callback order is the same: 0004, then 0012 and 0018 or 0013 on success; 0008 then 0018
        // on a non-zero retcode; 0018 alone on transport error.
        Logger.log("DataRequestModel", "联机码参数" + "--payacc" + payacc + "paytype" + paytype + "voucher" + voucher);
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("payacc", payacc);
            innerBody.put("voucher", voucher);
            outerBody.put(GET_BARCODE_SDK, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_BARCODE_SDK);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // As in getBarcodeAndConnect, a transport error reports only 0018 tagged
                        // with payacc.
                        ResponseBean offlineQrcodeInitBean = new ResponseBean("0018", "");
                        offlineQrcodeInitBean.setSno(payacc);
                        listener.callback(offlineQrcodeInitBean);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.log("DataRequestModel", "--联机二维码、脱机二维码参数--" + Thread.currentThread().getName() + response.body());

                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            OfflineConfig.setOnlineResponse(response.body());

                            getOnlineQrCodeBean bean = JsonParser.parse(response.body(), getOnlineQrCodeBean.class);
                            String barcode = bean.getObj().getBARCODE();
                            Logger.log("DataRequestModel", "联机二维码数据" + barcode);
                            String account = bean.getObj().getACCOUNT();
                            String key = bean.getObj().getUSERHASHKEY();
                            String effectiveTime = bean.getObj().getOFFLINEEFFECTIVETIME();
                            String offlineTimes = bean.getObj().getOFFLINENUMBER();
                            String userData = bean.getObj().getOFFLINEUSERDATA();
                            String ver = bean.getObj().getVERSION();

                            OfflineConfig.setUserPid(bean.getObj().getPID());


                            // The barcode is stored in OfflineConfig rather than sent anywhere;
                            // callers read it from there after receiving 0004.
                            listener.callback(new ResponseBean("0004", ""));
                            OfflineConfig.setBarcode(bean.getObj().getBARCODE());
                            initOfflineCode(ver, key, userData, account, effectiveTime, offlineTimes, true, responseStr);

                        } else {
                            // The raw failing reply is forwarded as 0008, and 0018 tagged with
                            // payacc follows.
                            listener.callback(new ResponseBean("0008", responseStr));
                            ResponseBean offlineQrcodeErrorBean = new ResponseBean("0018", "");
                            offlineQrcodeErrorBean.setSno(payacc);
                            listener.callback(offlineQrcodeErrorBean);
                        }
                    }
                });
    }

    //获取支付列表
    public void getPayList(String account) {
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("account", account);
            outerBody.put(GET_SDK_PAY_LIST, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_SDK_PAY_LIST);
        // The only request posted to OPERATOR_PATH. It reports 0009 or 0010 with the raw reply,
        // and 0010 with a fixed message on transport error.
        OkGo.<String>post(HttpConfig.BASE_URL + OPERATOR_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0010", "获取支付列表失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--获取支付列表--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0009", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0010", response.body()));
                        }
                    }
                });
    }

    /**
     * Asks the server about first use for an account. It reports 0031 or 0032 with the raw reply,
     * and 0032 with a fixed message on transport error.
     */
    public void checkFirstUse(String account) {
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("account", account);
            outerBody.put(GET_FIRST_USE, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, GET_FIRST_USE);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0032", "是否需要修改密码请求失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--是否需要修改密码返回信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0031", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0032", response.body()));
                        }
                    }
                });
    }

    /**
     * Sends idtype, id and pwd under brameza.pay.checkpwd. It reports 0029 or 0030 with the raw
     * reply, and 0030 with a fixed message on transport error.
     */
    public void checkPwd(String idType, String id, String pwd) {
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("idtype", idType);
            innerBody.put("id", id);
            innerBody.put("pwd", pwd);
            outerBody.put(CHECK_PWD, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, CHECK_PWD);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0030", "校验查询密码失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--校验查询密码返回信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0029", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0030", response.body()));
                        }
                    }
                });
    }

    /**
     * Sends voucher, newpwd and authcode under brameza.pay.modifypwd. It reports 0023 or 0024 with
     * the raw reply, and 0024 with a fixed message on transport error.
     */
    public void modifyPwd(String voucher, String newPwd, String authCode) {
        HashMap<String, String> param = new HashMap<>();
        JSONObject innerBody = new JSONObject();
        JSONObject outerBody = new JSONObject();
        try {
            innerBody.put("voucher", voucher);
            innerBody.put("newpwd", newPwd);
            innerBody.put("authcode", authCode);
            outerBody.put(MODIFY_PWD, innerBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(outerBody);
        HashMap<String, String> map = signRequest(param, jsonArray, MODIFY_PWD);
        OkGo.<String>post(HttpConfig.BASE_URL + PAY_COMMON_PATH)
                .tag(this)
                .cacheKey("cachePostKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params(map, true)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        listener.callback(new ResponseBean("0024", "修改支付密码失败"));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        Logger.log("DataRequestModel", "--修改支付密码返回信息--" + Thread.currentThread().getName() + response.body());
                        String responseStr = response.body();
                        String retcode = parseRetcode(responseStr);
                        if ("0".equals(retcode)) {
                            listener.callback(new ResponseBean("0023", response.body()));
                        } else {
                            listener.callback(new ResponseBean("0024", response.body()));
                        }
                    }
                });
    }


    // 拼接联机码、"SO"标记与so文件字节后回调
    public void callbackSoBytes(String path, String onCode, String message) {
        // Encodes with the platform default charset, so the byte length can exceed the character
        // count for non-ASCII text.
        byte[] onCodeByte = onCode.getBytes();
        byte[] soBytes = ByteLoader.load(path);

        // LinkedHashMap keeps insertion order, which fixes the output layout as onCode bytes, then
        // the two-byte 'S','O' marker, then the loaded file bytes.
        LinkedHashMap<String, byte[]> bytesMap = new LinkedHashMap<>();
        bytesMap.put("onCode", onCodeByte);
        bytesMap.put("soByte", new byte[]{'S', 'O'});
        bytesMap.put("soBytes", soBytes);
        // The first pass sizes the buffer. For example, a 3-byte onCode, the 2-byte marker and a
        // 10-byte file give 15 bytes.
        int totalLength = 0;
        for (byte[] bytes : bytesMap.values()) {
            totalLength += bytes.length;
        }
        byte[] data = new byte[totalLength];
        int index = 0;
        // The second pass copies each piece at a running offset. In the example above the pieces
        // start at offsets 0, 3 and 5.
        for (byte[] bytes : bytesMap.values()) {
            System.arraycopy(bytes, 0, data, index, bytes.length);
            index += bytes.length;
        }

        // The combined bytes ride on a 0015 bean alongside the caller's message.
        ResponseBean r = new ResponseBean("0015", message);


        r.setBytes(data);

        listener.callback(r);
    }


    /**
     * Wrapper for the single listener type; every outcome of DataRequestModel, successful or not,
     * arrives through DataListener.callback.
     */
    public interface Model {
        interface DataListener {
            /**
             * Called from HTTP callbacks and from getOfflineQrCode, so it may run on whichever
             * thread invoked those.
             */
            void callback(ResponseBean bean) ;
        }
    }

}
