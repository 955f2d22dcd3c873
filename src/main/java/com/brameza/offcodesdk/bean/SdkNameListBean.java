package com.brameza.offcodesdk.bean;

public class SdkNameListBean {
    private ObjBean obj;

    public ObjBean getObj() { return obj; }

    public static class ObjBean {
        private String SCHOOLCODE;
        private String SDKNAMELIST;

        public String getSCHOOLCODE() { return SCHOOLCODE; }

        public String getSDKNAMELIST() { return SDKNAMELIST; }
    }
}
