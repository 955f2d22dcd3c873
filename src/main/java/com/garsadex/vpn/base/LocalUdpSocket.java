package com.garsadex.vpn.base;

public class LocalUdpSocket {

    public static native int createClient();
    public static native int createServer(String sockpath);
    public static native int sendTo(int fd, String socketPath, byte[] buf, int length);
    public static native int recvFrom(int fd, byte[] buf, int length);
    public static native int setNonblock(int fd);
    public static native int setBlock(int fd);
    public static native void close(int fd);
}
