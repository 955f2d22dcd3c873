package com.brameza.offcodesdk.bean;

public class VoucherBean {
    private int retcode;
    private String errmsg;
    private ObjBean obj;

    public int getRetcode() { return retcode; }

    public String getErrmsg() { return errmsg; }

    public ObjBean getObj() { return obj; }

    public static class ObjBean {
        private String VOUCHER;
        private String FIRSTUSE;

        public String getVOUCHER() { return VOUCHER; }

        public String getFIRSTUSE() { return FIRSTUSE; }
    }
}
