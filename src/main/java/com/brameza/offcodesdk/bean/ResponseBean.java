package com.brameza.offcodesdk.bean;

public class ResponseBean {
    private int retCode;
    private String messageCode;
    private String message;
    private byte[] bytes;
    private String sno;

    public ResponseBean(String messageCode, String message) {
        this.messageCode = messageCode;
        this.message = message;
    }

    public ResponseBean(int retCode, String messageCode, String message) {
        this(messageCode, message);
        this.retCode = retCode;
    }

    public int getRetCode() { return retCode; }

    public String getMessageCode() { return messageCode; }

    public String getMessage() { return message; }

    public byte[] getBytes() { return bytes; }

    public void setBytes(byte[] bytes) { this.bytes = bytes; }

    public String getSno() { return sno; }

    public void setSno(String sno) { this.sno = sno; }
}
