/* Stand-in for libemmsdk's LocalUdpSocket natives (the maker's native core, which can't be had): AF_UNIX datagram
 * sockets, kept in the JVM. A socket is bound to its path, keeps the datagrams sent to it in order and hands each
 * one whole to recvFrom. Blocking and non-blocking are kept per socket; a non-blocking receive with nothing queued
 * returns -1 at once. On another descriptor (the tun's, a SocketTunnel) setBlock and setNonblock set its mode. */
package libemmsdk;

import com.garsadex.vpn.base.LocalUdpSocket;
import com.garsadex.vpn.business.SocketTunnel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(LocalUdpSocket.class)
public class ShadowLocalUdpSocket {
    private static final byte[] CLOSED = new byte[0];
    private static final Map<Integer, Sock> fds = new HashMap<>();
    private static final Map<String, Sock> bound = new HashMap<>();
    private static int nextFd = 1000;

    private static class Sock {
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        String path;
        boolean nonblock;
    }

    private static synchronized Sock sock(int fd) throws IOException {
        Sock s = fds.get(fd);
        if (s == null) {
            throw new IOException("EBADF: " + fd);
        }
        return s;
    }

    @Implementation
    protected static synchronized int createClient() {
        fds.put(nextFd, new Sock());
        return nextFd++;
    }

    @Implementation
    protected static synchronized int createServer(String path) {
        int fd = createClient();
        Sock s = fds.get(fd);
        s.path = path;
        bound.put(path, s);
        return fd;
    }

    @Implementation
    protected static int sendTo(int fd, String path, byte[] buf, int len) throws IOException {
        sock(fd);
        Sock dst;
        synchronized (ShadowLocalUdpSocket.class) {
            dst = bound.get(path);
        }
        if (dst == null) {
            throw new IOException("ECONNREFUSED: " + path);
        }
        dst.queue.add(Arrays.copyOf(buf, len));
        return len;
    }

    @Implementation
    protected static int recvFrom(int fd, byte[] buf, int len) throws IOException {
        Sock s = sock(fd);
        byte[] p;
        try {
            p = s.nonblock ? s.queue.poll() : s.queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if (p == CLOSED) {
            s.queue.add(CLOSED);
            throw new IOException("EBADF: " + fd);
        }
        if (p == null) {
            return -1;
        }
        int n = Math.min(len, p.length);
        System.arraycopy(p, 0, buf, 0, n);
        return n;
    }

    @Implementation
    protected static synchronized int setNonblock(int fd) throws IOException {
        Sock s = fds.get(fd);
        if (s != null) {
            s.nonblock = true;
        } else {
            SocketTunnel.configureBlocking(fd, false);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int setBlock(int fd) throws IOException {
        Sock s = fds.get(fd);
        if (s != null) {
            s.nonblock = false;
        } else {
            SocketTunnel.configureBlocking(fd, true);
        }
        return 0;
    }

    @Implementation
    protected static synchronized void close(int fd) {
        Sock s = fds.remove(fd);
        if (s == null) {
            return;
        }
        if (s.path != null && bound.get(s.path) == s) {
            bound.remove(s.path);
        }
        s.queue.add(CLOSED);
    }
}
