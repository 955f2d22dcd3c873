/*
 * Wraps the SFMobileSecuritySDK VPN client as a lazily created singleton. The constructor
 * registers the instance as the SDK's auth-result and logout listener. Each auth callback posts a
 * toast code to the handler and then forwards the event to the single SXFConnectResultListener set
 * through setSxfConnectResultListener. getInstance stores the given Context in a static field that
 * the toasts use, so it must be called with a usable context before callbacks arrive. getVpnState
 * turns the SDK auth status into small integer codes, and getIPAddress reports a non-loopback IPv4
 * address while a mobile or Wi-Fi network is connected.
 */
package com.mirario.superapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 深信服util
 */
public class SXFUtil implements SFAuthResultListener,SFLogoutListener {

    /**
     * Shared by all callers: each getInstance call overwrites it, and the toasts use whichever
     * context was stored last.
     */
    public static Context toastContext;
    /**
     * Only one listener is held, so setting another replaces it; while it is null, callbacks are
     * only toasted and logged.
     */
    public SXFConnectResultListener sxfConnectResultListener;

    /**
     * The holder class is initialized on first access to INSTANCE, so the instance is created
     * once, on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final SXFUtil INSTANCE = new SXFUtil();
    }

    /**
     * Because registration happens here, the SDK calls back into this one instance for as long as
     * it exists.
     */
    private SXFUtil (){
        // 注册认证结果监听器
        SFMobileSecuritySDK.getInstance().setAuthResultListener(this);
        SFMobileSecuritySDK.getInstance().registerLogoutListener(this);
    }

    /**
     * The context does not affect which instance is returned; it only replaces toastContext.
     */
    public static final SXFUtil getInstance(Context context) {
        toastContext = context;
        return SXFUtil.SingletonHolder.INSTANCE;
    }

    /**
     * 获取IP地址
     * @param context
     * @return
     */
    public String getIPAddress(Context context) {
        // Returns null when there is no active network or it is not connected.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // The first non-loopback IPv4 address found on any interface is returned, in
                    // enumeration order, so it need not belong to the active network.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddress = networkInterface
                                .getInetAddresses(); enumIpAddress.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddress.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                try {
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    while (en.hasMoreElements()) {
                        NetworkInterface networkInterface = en.nextElement();
                        //这样就能取到ipv4的地址
                        for (Enumeration<InetAddress> enumIpAddress = networkInterface
                                .getInetAddresses(); enumIpAddress.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddress.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 提示信息
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(toastContext, "", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(toastContext, "", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(toastContext, "", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false marks the message unhandled, so Handler.handleMessage also runs,
            // which does nothing in a plain Handler.
            return false;
        }
    });

    /**
     * 获取vpn连接状态
     * @return -1:其他状态 1:vpn已连接 0:vpn未连接 2:正在登出vpn或无状态 3:正在登录vpn
     */
    public int getVpnState(){
        // A status not matched below, including null, yields -1.
        SFAuthStatus authStatus = SFMobileSecuritySDK.getInstance().getAuthStatus();
        if (authStatus == SFAuthStatus.AuthStatusLogouted ){
            return 0;
        }else if (authStatus == SFAuthStatus.AuthStatusAuthOk){
            return 1;
        }else if (authStatus == SFAuthStatus.AuthStatusLogouting || authStatus == SFAuthStatus.AuthStatusNone){
            return 2;
        }else if (authStatus == SFAuthStatus.AuthStatusLogining || authStatus == SFAuthStatus.AuthStatusPrimaryAuthOK){
            return 3;
        }else {
            return -1;
        }
    }

    /**
     * 通知监听器未连接
     * @param context
     */
    public void startPrimaryAuth(final Context context){
        // Makes no SDK call: it only tells the listener onWithoutConnect, and the context is not
        // used.
        if (sxfConnectResultListener!=null){
            sxfConnectResultListener.onWithoutConnect();
        }
    }

    public void logoutVPN(Context context){
        // The outcome comes back later through onLogout, not as a return value.
        SFMobileSecuritySDK.getInstance().logout();
    }

    @Override
    public void onAuthSuccess(SFBaseMessage authData) {
        // Code 0 is posted before the listener is told; authData must be non-null, because its
        // mServerInfo is read for the log.
        handler.sendEmptyMessage(0);
        Log.d("",authData.mServerInfo+"");
        if (sxfConnectResultListener!=null){
            sxfConnectResultListener.onSXFAuthSuccess(authData);
        }
    }

    @Override
    public void onAuthFailed(SFAuthType authType, SFBaseMessage authData) {
        Log.d("",authData.mServerInfo+"");
        handler.sendEmptyMessage(1);
        if (sxfConnectResultListener!=null){
            sxfConnectResultListener.onSXFAuthFailed(authType,authData);
        }
    }

    @Override
    public void onAuthProgress(SFAuthType authType, SFBaseMessage progressInfo) {
        handler.sendEmptyMessage(2);
        Log.d("",progressInfo.mServerInfo+"");
        if (sxfConnectResultListener!=null){
            sxfConnectResultListener.onSXFAuthProgress(authType,progressInfo);
        }
    }

    @Override
    public void onLogout(SFLogoutType logoutResult, SFBaseMessage baseData) {
        // logoutResult is not inspected, so every logout is forwarded as onSXFLogoutSuccess.
        if (sxfConnectResultListener!=null){
            sxfConnectResultListener.onSXFLogoutSuccess(baseData);
        }
    }

    public void setSxfConnectResultListener(SXFConnectResultListener sxfConnectResultListener){
        this.sxfConnectResultListener = sxfConnectResultListener;
    }

    /**
     * 认证结果监听器接口
     */
    public interface SXFConnectResultListener {
        void onSXFAuthSuccess(SFBaseMessage authData);
        void onSXFAuthFailed(SFAuthType authType, SFBaseMessage authData);
        void onSXFAuthProgress(SFAuthType authType, SFBaseMessage progressInfo);
        void onSXFLogoutSuccess(SFBaseMessage baseData);
        void onSXFLogoutFailed(SFBaseMessage baseData);
        void onWithoutConnect();
    }
}
