package com.brameza.offcodesdk.bean;

public class getOfflineQrCodeBean {
    private ObjBean obj;

    public ObjBean getObj() { return obj; }

    public static class ObjBean {
        private String USERHASHKEY;
        private String OFFLINEUSERDATA;
        private String ALGORITHMFLAG;
        private String ACCOUNT;
        private String IDNO;
        private String KEYID;
        private String OFFLINEEFFECTIVETIME;
        private String SYSTEMTIME;
        private String OFFLINEINVALIDDAYS;
        private String OFFLINESWITCH;
        private String OFFLINENUMBER;
        private String VERSION;
        private String PID;

        public String getUSERHASHKEY() { return USERHASHKEY; }

        public String getOFFLINEUSERDATA() { return OFFLINEUSERDATA; }

        public String getALGORITHMFLAG() { return ALGORITHMFLAG; }

        public String getACCOUNT() { return ACCOUNT; }

        public String getIDNO() { return IDNO; }

        public String getKEYID() { return KEYID; }

        public String getOFFLINEEFFECTIVETIME() { return OFFLINEEFFECTIVETIME; }

        public String getSYSTEMTIME() { return SYSTEMTIME; }

        public String getOFFLINEINVALIDDAYS() { return OFFLINEINVALIDDAYS; }

        public String getOFFLINESWITCH() { return OFFLINESWITCH; }

        public String getOFFLINENUMBER() { return OFFLINENUMBER; }

        public String getVERSION() { return VERSION; }

        public String getPID() { return PID; }
    }
}
