package com.brameza.offcodesdk;

/**
 * 联机码的支付结果推送连接
 */
public class SocketConnector extends SocketManager {

    public SocketConnector(String webUrl, SocketManagerCallBack callBack) {
        super(webUrl, callBack);
    }
}
