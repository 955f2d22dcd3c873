/* Stand-in for libemmsdk's L3VPN side (the maker's native core, which can't be had): the VpnServiceManager natives,
 * answered from the signed-in session in ShadowNativeStorage, and what the core does after a VPN-mode sign-in
 * (onVpnSignIn): it starts the session's flow counters, binds <files dir>/tun_up and hands the manager the rc list, the
 * virtual IP and the start-service and open-tunnel messages. From tun_up it takes each packet of the relay, counts and
 * captures it and echoes it (IPv4 source and destination swapped) back to the relay's tun_up_r. When asked to
 * protect its sockets it protects that one. onVpnSignOut closes the tunnel and the socket. Session keys it reads:
 * VPNAddress (gateway URL), VirtualIp, RcXml, VpnLineEnable, IsolationEnable (Boolean), WhiteAppList (comma-separated). */
package libemmsdk;

import com.garsadex.vpn.business.VpnServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

@Implements(VpnServiceManager.class)
public class ShadowVpnServiceManager {
    public static Boolean permissionOk;
    public static int relayFd = -1;

    public static synchronized void onVpnSignIn() {
        VpnServiceManager m = VpnServiceManager.getInstance();
        closeRelay();
        permissionOk = null;
        ShadowFlowManager.reset();
        final int fd = ShadowLocalUdpSocket.createServer(m.getFilesDirPath() + "/tun_up");
        final String back = m.getFilesDirPath() + "/tun_up_r";
        relayFd = fd;
        Thread relay = new Thread(() -> relay(fd, back), "emmsdk-l3vpn-relay");
        relay.setDaemon(true);
        relay.start();
        m.sendMessage(VpnServiceManager.UPDATE_RCLIST, ShadowNativeStorage.get("RcXml", ""));
        m.sendMessage(VpnServiceManager.UPDATE_VIRTUAL_IP, ShadowNativeStorage.get("VirtualIp", ""));
        m.sendMessage(VpnServiceManager.START_TUNNEL_SERVICE, null);
        m.sendMessage(VpnServiceManager.OPEN_TUNNEL, false);
    }

    public static synchronized void onVpnSignOut() {
        VpnServiceManager.getInstance().sendMessage(VpnServiceManager.CLOSE_TUNNEL, true);
        closeRelay();
    }

    private static void relay(int fd, String back) {
        byte[] buf = new byte[1600];
        while (true) {
            int n;
            try {
                n = ShadowLocalUdpSocket.recvFrom(fd, buf, buf.length);
            } catch (IOException e) {
                return;
            }
            if (n <= 0) {
                continue;
            }
            ShadowCapturePacketManager.write(buf, n);
            ShadowFlowManager.count(n, 0);
            if (n >= 20 && (buf[0] >> 4) == 4) {
                byte[] src = Arrays.copyOfRange(buf, 12, 16);
                System.arraycopy(buf, 16, buf, 12, 4);
                System.arraycopy(src, 0, buf, 16, 4);
            }
            try {
                ShadowLocalUdpSocket.sendTo(fd, back, buf, n);
                ShadowCapturePacketManager.write(buf, n);
                ShadowFlowManager.count(0, n);
            } catch (IOException e) {
                ShadowFlowManager.exception();
            }
        }
    }

    private static void closeRelay() {
        if (relayFd > 0) {
            ShadowLocalUdpSocket.close(relayFd);
            relayFd = -1;
        }
    }

    @Implementation
    protected boolean isVpnLineEnable() {
        return ShadowNativeStorage.get("VpnLineEnable", false);
    }

    @Implementation
    protected boolean isIsolationEnable() {
        return ShadowNativeStorage.get("IsolationEnable", false);
    }

    @Implementation
    protected void notifyPermissionOk(boolean isOk) {
        permissionOk = isOk;
    }

    @Implementation
    protected void notifyCallProtect() {
        VpnServiceManager.getInstance().protect(relayFd);
    }

    @Implementation
    protected ArrayList<String> getWhiteAppList() {
        String list = ShadowNativeStorage.get("WhiteAppList", "");
        return list.isEmpty() ? null : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    @Implementation
    protected String getVpnHost() {
        String host = ShadowNativeStorage.get("VPNAddress", "").replaceFirst("^\\w+://", "").split("[:/]")[0];
        try {
            return host.isEmpty() ? "" : InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            return "";
        }
    }
}
