/*
 * Declares static native methods, implemented outside Java, that create, configure, send on,
 * receive on and close sockets identified by int descriptors; the int returned by createClient or
 * createServer is the fd passed to the others, and sendTo names its destination path on each call.
 */
package com.garsadex.vpn.base;

import java.io.IOException;

public class LocalUdpSocket {

    public static native int createClient() throws IOException;
    public static native int createServer(String sockpath) throws IOException;
    public static native int sendTo(int fd, String socketPath, byte[] buf, int length) throws IOException;
    public static native int recvFrom(int fd, byte[] buf, int length) throws IOException;
    public static native int setNonblock(int fd) throws IOException;
    public static native int setBlock(int fd) throws IOException;
    public static native void close(int fd) throws IOException;
}
