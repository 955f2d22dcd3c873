/* Stand-in for the tun interface that VpnService.Builder.establish() gives on a device (under Robolectric it gives
 * null): a TunnelService.Tunnel whose descriptor is one end of a local socket pair. The other end is the device's IP
 * stack, where send() writes a packet into the tunnel and receive() reads what the tunnel writes back. It keeps the
 * config it was opened with and the sockets it was asked to protect; configureBlocking sets the mode of an open tun's
 * descriptor, as fcntl does on a device. Needs --add-opens java.base/sun.nio.ch. */
package com.garsadex.vpn.business;

import android.os.ParcelFileDescriptor;

import com.garsadex.vpn.route.VpnConfig;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketTunnel implements TunnelService.Tunnel {
    private static final Map<Integer, SocketChannel> tuns = new ConcurrentHashMap<>();
    public volatile VpnConfig config;
    public volatile boolean closed;
    public final List<Integer> protectedFds = new CopyOnWriteArrayList<>();
    private SocketChannel stack;
    private SocketChannel tun;

    @Override
    public synchronized ParcelFileDescriptor openTunnel(VpnConfig config) {
        close();
        try {
            Path path = Files.createTempDirectory("tun").resolve("s");
            ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            server.bind(UnixDomainSocketAddress.of(path));
            stack = SocketChannel.open(server.getLocalAddress());
            tun = server.accept();
            server.close();
            Files.delete(path);
            Files.delete(path.getParent());
            final FileDescriptor fd = (FileDescriptor) field("fd");
            final int fdVal = (Integer) field("fdVal");
            this.config = config;
            closed = false;
            tuns.put(fdVal, tun);
            return new ParcelFileDescriptor((ParcelFileDescriptor) null) {
                @Override
                public int getFd() {
                    return fdVal;
                }

                @Override
                public FileDescriptor getFileDescriptor() {
                    return fd;
                }

                @Override
                public void close() {
                }
            };
        } catch (Exception e) {
            throw new IllegalStateException("socket pair for the tun failed", e);
        }
    }

    private Object field(String name) throws ReflectiveOperationException {
        Field f = tun.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(tun);
    }

    public static void configureBlocking(int fd, boolean block) throws IOException {
        SocketChannel c = tuns.get(fd);
        if (c != null) {
            c.configureBlocking(block);
        }
    }

    @Override
    public boolean protect(int fd) {
        protectedFds.add(fd);
        return true;
    }

    @Override
    public synchronized void close() {
        closed = true;
        tuns.values().remove(tun);
        try {
            if (stack != null) {
                stack.close();
            }
        } catch (IOException ignored) {
        }
        stack = null;
    }

    public void send(byte[] packet) throws IOException {
        stack.write(ByteBuffer.wrap(packet));
    }

    public byte[] receive(long timeoutMs) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(1600);
        try (Selector selector = Selector.open()) {
            stack.configureBlocking(false);
            stack.register(selector, SelectionKey.OP_READ);
            if (selector.select(timeoutMs) == 0) {
                return null;
            }
            stack.read(buf);
        }
        return Arrays.copyOf(buf.array(), buf.position());
    }
}
