package com.brameza.offcodesdk.bean;

public class getOnlineQrCodeBean {
    private ObjBean obj;

    public ObjBean getObj() { return obj; }

    public static class ObjBean {
        private String BARCODE;
        private String ACCOUNT;
        private String USERHASHKEY;
        private String OFFLINEEFFECTIVETIME;
        private String OFFLINENUMBER;
        private String OFFLINEUSERDATA;
        private String VERSION;
        private String PID;

        public String getBARCODE() { return BARCODE; }

        public String getACCOUNT() { return ACCOUNT; }

        public String getUSERHASHKEY() { return USERHASHKEY; }

        public String getOFFLINEEFFECTIVETIME() { return OFFLINEEFFECTIVETIME; }

        public String getOFFLINENUMBER() { return OFFLINENUMBER; }

        public String getOFFLINEUSERDATA() { return OFFLINEUSERDATA; }

        public String getVERSION() { return VERSION; }

        public String getPID() { return PID; }
    }
}
