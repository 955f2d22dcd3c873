package com.brameza.offcodesdk.bean;

public class VoucherBeanFailed {
    private int retcode;
    private String errmsg;

    public int getRetcode() { return retcode; }

    public String getErrmsg() { return errmsg; }
}
