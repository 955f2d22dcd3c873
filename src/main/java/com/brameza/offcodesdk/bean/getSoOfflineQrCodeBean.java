package com.brameza.offcodesdk.bean;

public class getSoOfflineQrCodeBean {
    private MessageBean message;

    public MessageBean getMessage() { return message; }

    public static class MessageBean {
        private int retcode;
        private String retmsg;
        private String qrcode_data;

        public int getRetcode() { return retcode; }

        public String getRetmsg() { return retmsg; }

        public String getQrcode_data() { return qrcode_data; }
    }
}
