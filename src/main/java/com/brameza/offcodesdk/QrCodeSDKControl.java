/*
 * Acts as a singleton front end that passes app requests to a DataRequestModel and sends each
 * ResponseBean that model returns to the listener for that kind of request, chosen by the bean's
 * message code. Each request method first stores the caller's listener in a field and then starts
 * the model call. callback later reads that field, so a second request of the same kind before the
 * first answers replaces the earlier listener. initsdk must run first: it sets up OfflineConfig
 * and HttpConfig, builds the model with callback as its listener, and may request the SDK name
 * list. Several requests read the voucher number from OfflineConfig rather than taking it as an
 * argument.
 */
package com.brameza.offcodesdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brameza.offcodesdk.prefs.OfflineConfig;
import com.brameza.offcodesdk.bean.FirstUseBean;
import com.brameza.offcodesdk.bean.OffLineCodeByAccountBean;
import com.brameza.offcodesdk.bean.OffLineSDKBean;
import com.brameza.offcodesdk.bean.ResponseBean;
import com.brameza.offcodesdk.http.DataRequestModel;
import com.brameza.offcodesdk.http.HttpConfig;
import com.brameza.offcodesdk.utils.MealViewUtils;
import com.brameza.offcodesdk.utils.Logger;
import com.brameza.offcodesdk.utils.NetworkUtils;
import com.brameza.offcodesdk.utils.PackageUtils;
import com.brameza.offcodesdk.widget.InputDialog;

/**
 * Receives every model response through callback, which is also the listener handed to
 * DataRequestModel in initsdk.
 */
public class QrCodeSDKControl implements DataRequestModel.Model.DataListener {
    public static final String TAG = "QrCodeSDKControl";

    /**
     * Set lazily by getInstance and shared process-wide.
     */
    public static QrCodeSDKControl instance;

    public DataRequestModel dataRequestModel;
    public getPayListListener getPayListListener;
    public getQrCodeListener getQrCodeListener;
    public getVoucherListener getVoucherListener;
    public getAccountBySnoListener getAccountBySnoListener;
    public GetVerifyListener getVerifyListener;
    /**
     * Caller-supplied listener that receives the raw init responses (codes 0001, 0005, 0011)
     * unchanged.
     */
    public DataRequestModel.Model.DataListener dataListener;
    public initSdkListener listener;
    public Context context;
    public OnVerifyPwdListener onVerifyPwdListener;
    public OnPayLimitQueryListener onPayLimitQueryListener;
    public OnPayLimitListener onPayLimitListener;
    public OnModifyListener onModifyListener;
    public OnFirstUseListener onFirstUseListener;
    public static boolean isFirstUse;
    /**
     * Last voucher number received with code 0002; it is used at once to download offline
     * parameters.
     */
    public String voucher;

    private void initHandler() {
    }

    private void setModifyListener(OnModifyListener onModifyListener) {
        this.onModifyListener = onModifyListener;
    }

    private void setOnFirstUseListener(OnFirstUseListener onFirstUseListener) {
        this.onFirstUseListener = onFirstUseListener;
    }

    private void setGetVoucherListener(getVoucherListener getVoucherListener) {
        this.getVoucherListener = getVoucherListener;
    }

    private void setPayListListener(getPayListListener getPayListListener) {
        this.getPayListListener = getPayListListener;
    }

    private void setQrCodeListener(getQrCodeListener getQrCodeListener) {
        this.getQrCodeListener = getQrCodeListener;
    }

    private void setGetAccountBySnoListener(getAccountBySnoListener getAccountBySnoListener) {
        this.getAccountBySnoListener = getAccountBySnoListener;
    }

    private void setGetVerifyListener(GetVerifyListener getVerifyListener) {
        this.getVerifyListener = getVerifyListener;
    }

    private void setInitSdkListener(initSdkListener listener) {
        this.listener = listener;
    }

    private void setOnPayLimitQueryListener(OnPayLimitQueryListener onPayLimitQueryListener) {
        this.onPayLimitQueryListener = onPayLimitQueryListener;
    }

    private void setPayLimitListener(OnPayLimitListener onPayLimitListener) {
        this.onPayLimitListener = onPayLimitListener;
    }

    private void setOnVerifyPwdListener(OnVerifyPwdListener onVerifyPwdListener) {
        this.onVerifyPwdListener = onVerifyPwdListener;
    }


    /**
     * The inner null check, taken under the class lock, stops two threads that both saw null from
     * each creating an instance.
     */
    public static QrCodeSDKControl getInstance() {
        if (instance == null) {
            synchronized (QrCodeSDKControl.class) {
                if (instance == null) {
                    instance = new QrCodeSDKControl();
                }
            }
        }
        return instance;
    }

    @Override
    public void callback(ResponseBean bean) {
        // Dispatches on the response's message code; any code not listed falls to default and is
        // ignored, so no listener is told.
        switch (bean.getMessageCode()) {
            case "0001":
                dataListener.callback(bean);
                Logger.log(TAG, "--初始化成功--");
                break;
            case "0005":
            case "0011":
                dataListener.callback(bean);
                Logger.log(TAG, "--初始化失败--");
                break;
            case "0002":
                // For 0002 the voucher arrives in the message text, and the offline-parameter
                // download starts before the listener is told. The listener gets a new bean
                // holding only the ret code and a fixed success message, not the voucher itself.
                voucher = bean.getMessage();
                dataRequestModel.downloadOfflineParams(voucher);
                OffLineSDKBean voucherBean = new OffLineSDKBean();
                voucherBean.setRetCode(bean.getRetCode());
                voucherBean.setMessage("凭证号获取成功");
                getVoucherListener.onVoucherSuccess(voucherBean);
                break;
            case "0006":
                OffLineSDKBean voucherFailedBean = new OffLineSDKBean();
                voucherFailedBean.setMessage(bean.getMessage());
                voucherFailedBean.setRetCode(bean.getRetCode());
                getVoucherListener.onVoucherFailed(voucherFailedBean);
                break;
            case "0015":
                OffLineSDKBean qrCodeBean = new OffLineSDKBean();
                qrCodeBean.setBytes(bean.getBytes());
                qrCodeBean.setMessage(bean.getMessage());
                Logger.log(TAG, "---二维码数据生成成功---");
                // QR results are dropped when no QR listener has been registered.
                if (getQrCodeListener != null) {
                    getQrCodeListener.onQrCodeSuccess(qrCodeBean);
                }
                break;
            case "0017":
                OffLineSDKBean qrCodeFailedBean = new OffLineSDKBean();
                qrCodeFailedBean.setMessage(bean.getMessage());
                Logger.log(TAG, "---二维码数据生成失败---");
                // The failure bean always carries message code 0001, whatever code the response
                // had, and the ret code is copied across.
                qrCodeFailedBean.setMessageCode("0001");
                qrCodeFailedBean.setRetCode(bean.getRetCode());
                if (getQrCodeListener != null) {
                    getQrCodeListener.onQrCodeFailed(qrCodeFailedBean);
                }
                break;
            case "0019":
                OffLineSDKBean accountBean = new OffLineSDKBean();
                accountBean.setMessage(bean.getMessage());
                getAccountBySnoListener.onAccountBySnoSuccess(accountBean);
                break;
            case "0020":
                OffLineSDKBean accountFailedBean = new OffLineSDKBean();
                accountFailedBean.setMessage(bean.getMessage());
                getAccountBySnoListener.onAccountBySnoFailed(accountFailedBean);
                break;
            case "0009":
                OffLineSDKBean payListBean = new OffLineSDKBean();
                payListBean.setMessage(bean.getMessage());
                getPayListListener.onPayListSuccess(payListBean);
                break;
            case "0010":
                OffLineSDKBean payListFailedBean = new OffLineSDKBean();
                payListFailedBean.setMessage(bean.getMessage());
                getPayListListener.onPayListFailed(payListFailedBean);
                break;
            case "0021":
                getVerifyListener.onVerifySuccess();
                break;
            case "0022":
                getVerifyListener.onVerifyFailed();
                break;
            case "0023":
                onModifyListener.onModifySuccess();
                break;
            case "0024":
                onModifyListener.onModifyFailed();
                break;
            case "0025":
                onPayLimitListener.onPayLimitSuccess();
                break;
            case "0026":
                onPayLimitListener.onPayLimitFailed();
                break;
            case "0027":
                onPayLimitQueryListener.onPayLimitQuerySuccess(bean);
                break;
            case "0028":
                onPayLimitQueryListener.onPayLimitQueryFailed();
                break;
            case "0029":
                onVerifyPwdListener.onVerifyPwdSuccess();
                break;
            case "0030":
                onVerifyPwdListener.onVerifyPwdFailed();
                break;
            case "0018":
                // For 0018 the response's sno is parsed as an int to look up a locally built
                // offline code; a non-numeric sno makes Integer.valueOf throw
                // NumberFormatException.
                String sno = bean.getSno();
                OffLineCodeByAccountBean offlineCode = dataRequestModel.getOfflineQrCode(Integer.valueOf(sno));
                String qrStr = offlineCode.getQrcodeData();
                String message = offlineCode.getTipMessage();
                String deviceId = OfflineConfig.getSoDeviceId();
                // A device id stored in OfflineConfig is used when present; otherwise the fixed
                // default string is passed.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "00000000000000000000";
                }
                // An empty QR string sends nothing back, but the stored device id is still cleared
                // below.
                if (!TextUtils.isEmpty(qrStr)) {
                    dataRequestModel.callbackSoBytes(qrStr, deviceId, message);
                }
                // Clearing the id means a later 0018 response uses the default unless a device id
                // is stored again first.
                OfflineConfig.setSoDeviceId("");
                break;
            case "0031":
                Gson gson = new Gson();
                // Gson returns null for a null or empty message, so in that case no listener call
                // is made. A FIRSTUSE value of 0 is reported as true and any other value as false.
                FirstUseBean useBean = gson.fromJson(bean.getMessage(), FirstUseBean.class);
                if (useBean != null) {
                    onFirstUseListener.onFirstUseSuccess(useBean.getObj().getFIRSTUSE() == 0);
                }
                break;
            case "0032":
                onFirstUseListener.onFirstUseFailed();
                break;
            default:
                break;
        }
    }

    public interface getVoucherListener {

        void onVoucherSuccess(OffLineSDKBean bean);

        void onVoucherFailed(OffLineSDKBean bean);

        void onFirstUse(boolean isFirst);
    }

    public interface getPayListListener {

        void onPayListSuccess(OffLineSDKBean bean);

        void onPayListFailed(OffLineSDKBean bean);
    }

    public interface getQrCodeListener {

        void onQrCodeSuccess(OffLineSDKBean bean);

        void onQrCodeFailed(OffLineSDKBean bean);
    }

    public interface getAccountBySnoListener {

        void onAccountBySnoSuccess(OffLineSDKBean bean);

        void onAccountBySnoFailed(OffLineSDKBean bean);
    }

    public interface GetVerifyListener {

        void onVerifySuccess();

        void onVerifyFailed();
    }

    public interface OnModifyListener {

        void onModifySuccess();

        void onModifyFailed();
    }

    public interface initSdkListener {

        void onSuccess(ResponseBean o);

        void onFailed(ResponseBean o);
    }

    public interface OnPayLimitQueryListener {

        void onPayLimitQuerySuccess(ResponseBean o);

        void onPayLimitQueryFailed();
    }

    public interface OnPayLimitListener {

        void onPayLimitSuccess();

        void onPayLimitFailed();
    }

    public interface OnVerifyPwdListener {

        void onVerifyPwdSuccess();

        void onVerifyPwdFailed();
    }

    public interface OnFirstUseListener {

        void onFirstUseSuccess(boolean success);

        void onFirstUseFailed();
    }

    /**
     * The order matters: OfflineConfig must have the context and files path, and HttpConfig the
     * base URL, before the model is used, and dataRequestModel must exist before getSdknamelist
     * calls it.
     */
    public void initsdk(Context context, String baseUrl, DataRequestModel.Model.DataListener dataListener) {
        this.context = context;
        OfflineConfig.setContext(context);
        // BASE_URL is static, so calling initsdk again with another URL changes it for every later
        // request.
        HttpConfig.BASE_URL = baseUrl;
        // Passing this::callback routes every model response back through the switch in callback.
        dataRequestModel = new DataRequestModel(this::callback);
        this.dataListener = dataListener;
        OfflineConfig.setFilesPath(context.getFilesDir().getAbsolutePath());
        initHandler();
        getSdknamelist();
        Logger.log(TAG, String.format("---sdk初始化完成--%s-", baseUrl));
    }

    /**
     * 用户是否第一次使用so
     */
    public void isFirstUse(String sno, OnFirstUseListener listener) {
        setOnFirstUseListener(listener);
        // Before initsdk the model is null, so the check is skipped and the listener is never
        // called.
        if (dataRequestModel != null) {
            dataRequestModel.checkFirstUse(sno);
        }
    }

    /**
     * 初始化凭证号
     *
     * @param sno      学号
     * @param account  账号
     */
    public void getVoucher(Context context, String sno, String account, getVoucherListener listener) {
        setGetVoucherListener(listener);
        // The package name of the given context is sent along with account and sno; the answer
        // comes back as code 0002 on success or 0006 on failure.
        dataRequestModel.getVoucher(PackageUtils.getPackageName(context), account, sno);

    }

    /**
     * 初始化凭证号，通过输入框获取输入内容
     *
     * @param account  账号
     */
    public void getVoucher(Context context, String account, getVoucherListener listener) {
        setGetVoucherListener(listener);
        // The request is sent only when the input dialog finishes, and the entered text is used as
        // the sno.
        MealViewUtils.showSnoInput(context, new InputDialog.OnFinishedListener() {
            @Override
            public void onFinished(String num) {
                dataRequestModel.getVoucher(PackageUtils.getPackageName(context), account, num);
            }
        });

    }

    //-----------------------------------------------------二维码相关------------------------------------------------------------------
    public void getOfflineCodeByAccount(String sno, String account, String identify, getQrCodeListener listener, SocketManager.SocketManagerCallBack callBack) {
        setQrCodeListener(listener);
        // Uses the context stored by initsdk. With a network, the barcode is fetched and the
        // socket is connected using the stored server socket IP and voucher number, and the socket
        // callback gets the socket events.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Logger.log(TAG, "-有网络--");
            dataRequestModel.getBarcodeAndConnect(OfflineConfig.getServerSocketIp(), account, identify, OfflineConfig.getVoucherNo(), callBack);
        } else {
            Logger.log(TAG, "-没有网络--");
            // Without a network, the account is parsed as an int to look up a local offline code,
            // so a non-numeric account throws NumberFormatException.
            OffLineCodeByAccountBean offlineCode = dataRequestModel.getOfflineQrCode(Integer.valueOf(account));
            String qrStr = offlineCode.getQrcodeData();
            String message = offlineCode.getTipMessage();
            // An empty code is only logged; no listener is told of the failure.
            if (TextUtils.isEmpty(qrStr)) {
                Logger.log(TAG, "-脱网取so脱机码失败--");
            } else {
                // The offline result goes back through callbackSoBytes with the default device id,
                // rather than straight to the QR listener.
                dataRequestModel.callbackSoBytes(qrStr, "00000000000000000000", message);
            }

        }

    }

    public void getOnlineCodeBySno(String account, String identify) {
        // No listener is stored here, so the result reaches whichever QR listener was registered
        // last.
        dataRequestModel.getOnlineBarcode(account, identify, OfflineConfig.getVoucherNo());
    }

    /**
     * 通过学号获取账号
     */
    public void getAccountbysno(String sno, getAccountBySnoListener listener) {
        setGetAccountBySnoListener(listener);
        // Results come back as code 0019 on success or 0020 on failure, each carrying only the
        // message text.
        dataRequestModel.queryAccountList(sno);
    }

    /**
     * 查看消费记录
     */
    public void getPayList(String sno, getPayListListener listener) {
        setPayListListener(listener);
        // Results come back as code 0009 on success or 0010 on failure, each carrying only the
        // message text.
        dataRequestModel.getPayList(sno);
    }

    /**
     * 获取验证码
     */
    public void getOnlinePhoneVerify(Context context, String mobile, String msg_type, GetVerifyListener listener) {
        setGetVerifyListener(listener);
        // The message type is passed before the mobile number; results come back as code 0021 on
        // success or 0022 on failure.
        dataRequestModel.sendVerifyCode(msg_type, mobile);
    }

    /**
     * 重置密码
     */
    public void modifyPwd(String password, String authCode, OnModifyListener listener) {
        setModifyListener(listener);
        // The voucher number comes from OfflineConfig; results come back as code 0023 on success
        // or 0024 on failure.
        dataRequestModel.modifyPwd(OfflineConfig.getVoucherNo(), password, authCode);
    }

    /**
     * 修改消费限额
     */
    public void payLimit(String acctype, String singleLimit, String dayCostLimit, String nonPwdLimit, OnPayLimitListener listener) {
        setPayLimitListener(listener);
        // Limits are passed as strings together with the stored voucher number; results come back
        // as code 0025 on success or 0026 on failure.
        dataRequestModel.setPayLimit(OfflineConfig.getVoucherNo(), acctype, singleLimit, dayCostLimit, nonPwdLimit);
    }

    /**
     * 获取消费限额
     */
    public void payLimitQuery(String account, String acctype, OnPayLimitQueryListener listener) {
        setOnPayLimitQueryListener(listener);
        // On success (code 0027) the listener receives the raw ResponseBean, so it must read the
        // limits itself.
        dataRequestModel.queryPayLimit(account, acctype);
    }

    /**
     * 验证消费密码
     */
    public void verifyPwd(String idType, String account, String pin, OnVerifyPwdListener listener) {
        setOnVerifyPwdListener(listener);
        // Results come back as code 0029 on success or 0030 on failure.
        dataRequestModel.checkPwd(idType, account, pin);
    }

    public boolean getIsFirstUse() {
        return isFirstUse;
    }


    /**
     * The name-list request is skipped when OfflineConfig says the package check is off; otherwise
     * dataRequestModel must already exist.
     */
    public void getSdknamelist() {
        if (OfflineConfig.isPackageCheckSkipped()) {
            Logger.log(TAG, "---无需进行包名验证---" + OfflineConfig.isPackageCheckSkipped());
        } else {
            dataRequestModel.requestSdkNameList();
        }
    }
}
