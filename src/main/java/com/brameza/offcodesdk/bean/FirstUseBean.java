package com.brameza.offcodesdk.bean;

public class FirstUseBean {
    private ObjBean obj;

    public ObjBean getObj() { return obj; }

    public static class ObjBean {
        private int FIRSTUSE;

        public int getFIRSTUSE() { return FIRSTUSE; }
    }
}
