package com.brameza.offcodesdk.bean;

public class OffLineCodeByAccountBean {
    private String qrcodeData;
    private String tipMessage;

    public String getQrcodeData() { return qrcodeData; }

    public void setQrcodeData(String qrcodeData) { this.qrcodeData = qrcodeData; }

    public String getTipMessage() { return tipMessage; }

    public void setTipMessage(String tipMessage) { this.tipMessage = tipMessage; }
}
