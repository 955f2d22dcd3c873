package com.brameza.offcodesdk.bean;

public class OffLineSDKBean {
    private int retCode;
    private String messageCode;
    private String message;
    private byte[] bytes;

    public int getRetCode() { return retCode; }

    public void setRetCode(int retCode) { this.retCode = retCode; }

    public String getMessageCode() { return messageCode; }

    public void setMessageCode(String messageCode) { this.messageCode = messageCode; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public byte[] getBytes() { return bytes; }

    public void setBytes(byte[] bytes) { this.bytes = bytes; }
}
