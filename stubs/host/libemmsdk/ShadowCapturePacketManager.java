/* Stand-in for libemmsdk's packet capture behind CapturePacketManager (the maker's native core, which can't be had):
 * a capture writes a pcap file (raw IPv4, link type 101) of each packet the core's L3VPN relay moves, through a
 * buffer of the given length, until the file reaches the size limit or the time limit (ms) passes; then it is
 * complete. There are no login packets in this stand-in, so the login-packet flag changes nothing. */
package libemmsdk;

import com.garsadex.vpn.business.flow.CapturePacketManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(CapturePacketManager.class)
public class ShadowCapturePacketManager {
    private static OutputStream out;
    private static long handle, nextHandle = 1, written, maxSize, deadline;
    private static boolean complete;

    static synchronized void write(byte[] buf, int n) {
        if (out == null || isComplete()) {
            return;
        }
        long now = System.currentTimeMillis();
        ByteBuffer rec = ByteBuffer.allocate(16 + n).order(ByteOrder.LITTLE_ENDIAN);
        rec.putInt((int) (now / 1000)).putInt((int) (now % 1000 * 1000)).putInt(n).putInt(n).put(buf, 0, n);
        try {
            out.write(rec.array());
            written += rec.capacity();
        } catch (IOException e) {
            complete = true;
        }
    }

    private static boolean isComplete() {
        complete |= written >= maxSize || System.currentTimeMillis() >= deadline;
        return complete;
    }

    @Implementation
    protected long nativeStartCapturePacket(String file, int bufLen, long maxSize, long maxTime, boolean loginPacket) {
        synchronized (ShadowCapturePacketManager.class) {
            try {
                out = new BufferedOutputStream(new FileOutputStream(file), bufLen);
                ByteBuffer head = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                head.putInt(0xa1b2c3d4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535).putInt(101);
                out.write(head.array());
            } catch (IOException e) {
                out = null;
                return 0;
            }
            written = 24;
            ShadowCapturePacketManager.maxSize = maxSize;
            long now = System.currentTimeMillis();
            deadline = maxTime > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + maxTime;
            complete = false;
            handle = nextHandle++;
            return handle;
        }
    }

    @Implementation
    protected int nativeStopCapturePacket(long ptr) {
        synchronized (ShadowCapturePacketManager.class) {
            if (ptr != handle || out == null) {
                return -1;
            }
            try {
                out.close();
                return 0;
            } catch (IOException e) {
                return -1;
            } finally {
                out = null;
                handle = 0;
            }
        }
    }

    @Implementation
    protected boolean nativeIsCaptureComplete(long ptr) {
        synchronized (ShadowCapturePacketManager.class) {
            return ptr != handle || isComplete();
        }
    }
}
