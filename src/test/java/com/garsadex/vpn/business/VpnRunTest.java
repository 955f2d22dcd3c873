package com.garsadex.vpn.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Looper;
import android.util.Pair;

import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFSDKFlags;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.vpn.business.flow.CapturePacketManager;
import com.garsadex.vpn.business.flow.FlowExceptionListener;
import com.garsadex.vpn.business.flow.FlowInfo;
import com.garsadex.vpn.business.flow.FlowInfoListener;
import com.garsadex.vpn.business.flow.FlowManager;
import com.garsadex.vpn.route.VpnConfig;
import com.garsadex.vpn.ui.VpnPermissionActivity;

import libemmsdk.ShadowVpnServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

// A VPN-mode session run as the core drives it: sign-in, the system's consent page and service start, the tunnel
// over a socket pair, the relay to the core and back, flow and capture, sign-out.
@RunWith(RobolectricTestRunner.class)
public class VpnRunTest {
    private final VpnServiceManager manager = VpnServiceManager.getInstance();
    private final SocketTunnel tun = new SocketTunnel();
    private Application app;
    private ServiceController<TunnelService> service;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SFMobileSecuritySDK.getInstance().initSDK(app, SFSDKMode.MODE_VPN, SFSDKFlags.FLAGS_VPN_MODE_L3VPN, null);
        ShadowVpnService.setPrepareResult(null);
    }

    // a VPN-mode sign-in against the gateway's stand-in: the core then drives the VPN side
    private void signIn() {
        SFMobileSecuritySDK.getInstance().startPasswordAuth("https://127.0.0.1", "alice", "Alice@2024");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void signOut() throws Exception {
        SFMobileSecuritySDK.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        sync();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void refusedConsentAsksAgainAndGrantedReachesTheCore() throws Exception {
        Intent consent = new Intent("android.net.vpn.PREPARE");
        ShadowVpnService.setPrepareResult(consent);
        signIn();
        startService();
        shadowOf(consentPage()).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowVpnServiceManager.permissionOk);
        shadowOf(consentPage()).receiveResult(consent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        sync();
        assertEquals(Boolean.TRUE, ShadowVpnServiceManager.permissionOk);
        assertEquals(Collections.singletonList(ShadowVpnServiceManager.relayFd), tun.protectedFds);
        assertEquals("10.1.2.3", tun.config.virtualIp);
    }

    @Test
    public void tunnelOpensWithTheRcConfigAndClosesWithTheService() throws Exception {
        openRun();
        VpnConfig c = tun.config;
        assertEquals("10.1.2.3", c.virtualIp);
        assertEquals("10.1.0.0-10.1.2.2,10.1.2.4-10.1.255.255", routes(c.routes));
        assertEquals(Arrays.asList("10.1.0.53", "10.1.0.54"), c.dnsServers);
        assertEquals(NetType.NET_TYPE_VPN, c.netType);
        assertNull(c.allowedApps);
        assertEquals(Collections.emptyList(), c.disallowedApps);

        SFMobileSecuritySDK.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        sync();
        assertTrue(tun.closed);
        assertEquals(TunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertFalse(manager.isVpnServiceRunning);
    }

    @Test
    public void packetWrittenToTheTunComesBackFromTheCore() throws Exception {
        openRun();
        tun.send(ipv4("10.1.2.3", "10.0.0.9", "ping"));
        assertArrayEquals(ipv4("10.0.0.9", "10.1.2.3", "ping"), tun.receive(5000));
        tun.send(ipv4("10.1.2.3", "10.1.5.9", "second"));
        assertArrayEquals(ipv4("10.1.5.9", "10.1.2.3", "second"), tun.receive(5000));
    }

    @Test
    public void flowListenerAndCaptureSeeThePacketsMoved() throws Exception {
        openRun();
        File pcap = new File(app.getFilesDir(), "l3vpn.pcap");
        CapturePacketManager capture = CapturePacketManager.getInstance();
        assertTrue(capture.startCapturePacket(pcap.getPath(), 0, 0, 0, false));
        List<FlowInfo> reports = new CopyOnWriteArrayList<>();
        FlowInfoListener listener = reports::add;
        FlowManager.getInstance().registerFlowInfoListener(listener);

        byte[] packet = ipv4("10.1.2.3", "10.0.0.9", "counted");
        tun.send(packet);
        tun.receive(5000);
        await(() -> reports.stream().anyMatch(fi -> fi.flowUpAll == packet.length && fi.flowDownAll == packet.length));
        FlowManager.getInstance().unregisterFlowInfoListener(listener);
        assertEquals(packet.length, FlowManager.getInstance().getFlowInfo().flowDownAll);
        capture.stopCapturePacket();

        byte[] file = Files.readAllBytes(pcap.toPath());
        assertEquals(24 + 2 * (16 + packet.length), file.length);
        assertArrayEquals(packet, Arrays.copyOfRange(file, 40, 40 + packet.length));
        assertArrayEquals(ipv4("10.0.0.9", "10.1.2.3", "counted"), Arrays.copyOfRange(file, file.length - packet.length, file.length));
    }

    // the system starts the service before the manager waits for it: the tunnel still opens
    @Test
    public void serviceStartedBeforeTheManagerWaitsStillOpensTheTunnel() throws Exception {
        synchronized (manager.mLock) {
            signIn();
            Intent intent = await(() -> shadowOf(app).getNextStartedService());
            service = Robolectric.buildService(TunnelService.class, intent).create();
            service.get().tunnel = tun;
            service.startCommand(0, 1);
        }
        sync();
        assertEquals("10.1.2.3", tun.config.virtualIp);
    }

    // while no packet moves, the threads between the tun and the core wait instead of spinning
    @Test
    public void idleTunnelWaitsWithoutSpinning() throws Exception {
        openRun();
        long before = relayCpuNanos();
        Thread.sleep(300);
        assertTrue(relayCpuNanos() - before < 50_000_000L);
    }

    private static long relayCpuNanos() {
        long ns = 0;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(e.getValue());
            if (stack.contains("TunToNativeTask.run") || stack.contains("NativeToTunTask.run")) {
                ns += ManagementFactory.getThreadMXBean().getThreadCpuTime(e.getKey().getId());
            }
        }
        return ns;
    }

    // an app on the disallowed list that isn't installed leaves the apps after it out of the tunnel
    @Test
    public void missingDisallowedAppLeavesTheOthersExcluded() {
        final List<String> excluded = new ArrayList<>();
        VpnService.Builder builder = new VpnService().new Builder() {
            @Override
            public VpnService.Builder addDisallowedApplication(String pkg) throws PackageManager.NameNotFoundException {
                app.getPackageManager().getApplicationInfo(pkg, 0); // as the platform's Builder checks
                excluded.add(pkg);
                return this;
            }
        };
        VpnConfig config = new VpnConfig();
        config.disallowedApps = Arrays.asList("com.example.absent", app.getPackageName());
        ReflectionHelpers.callInstanceMethod(new TunnelService.VpnTunnel(null), "addBlacklist",
                ClassParameter.from(VpnService.Builder.class, builder), ClassParameter.from(VpnConfig.class, config));
        assertEquals(Collections.singletonList(app.getPackageName()), excluded);
    }

    // a listener that unregisters itself while it is told leaves the listeners after it told
    @Test
    public void listenerUnregisteringInItsCallbackLeavesTheOthersTold() {
        final FlowManager fm = FlowManager.getInstance();
        List<Object> heard = new CopyOnWriteArrayList<>();
        FlowInfoListener once = new FlowInfoListener() {
            @Override
            public void onFlowInfoChanged(FlowInfo fi) {
                fm.unregisterFlowInfoListener(this);
            }
        };
        FlowExceptionListener onceEx = new FlowExceptionListener() {
            @Override
            public void onFlowException() {
                fm.unregisterFlowExceptionListener(this);
            }
        };
        FlowInfoListener info = heard::add;
        FlowExceptionListener exception = () -> heard.add("exception");
        fm.registerFlowInfoListener(once);
        fm.registerFlowInfoListener(info);
        fm.registerFlowExceptionListener(onceEx);
        fm.registerFlowExceptionListener(exception);
        // the core's flow report and its report of a packet it couldn't hand back
        ReflectionHelpers.callInstanceMethod(fm, "dispatchFlowInfoChangeEvent", ClassParameter.from(FlowInfo.class, fm.getFlowInfo()));
        ReflectionHelpers.callInstanceMethod(fm, "dispatchFlowExceptionEvent");
        assertEquals(2, heard.size());
        fm.unregisterFlowInfoListener(info);
        fm.unregisterFlowExceptionListener(exception);
    }

    private void openRun() throws Exception {
        signIn();
        startService();
        sync();
        assertTrue(manager.isVpnServiceRunning);
    }

    // the system's part: starts TunnelService when the manager asks, with the tunnel over a socket pair
    private void startService() throws Exception {
        Intent intent = await(() -> shadowOf(app).getNextStartedService());
        awaitManagerWaiting();
        service = Robolectric.buildService(TunnelService.class, intent).create();
        service.get().tunnel = tun;
        service.startCommand(0, 1);
    }

    private VpnPermissionActivity consentPage() throws Exception {
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(VpnPermissionActivity.class.getName(), intent.getComponent().getClassName());
        awaitManagerWaiting();
        return Robolectric.buildActivity(VpnPermissionActivity.class, intent).create().get();
    }

    private void awaitManagerWaiting() throws Exception {
        await(() -> manager.mHandlerThread.getState() == Thread.State.WAITING);
    }

    // waits until the manager's thread has handled every message sent so far
    private void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        manager.mLooperHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    public static <T> T await(Supplier<T> s) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T v = s.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public static String routes(List<Pair<String, String>> routes) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> p : routes) {
            sb.append(sb.length() == 0 ? "" : ",").append(p.first).append('-').append(p.second);
        }
        return sb.toString();
    }

    private static byte[] ipv4(String src, String dst, String payload) throws Exception {
        byte[] data = payload.getBytes("UTF-8");
        return ByteBuffer.allocate(20 + data.length).put((byte) 0x45).put((byte) 0).putShort((short) (20 + data.length))
                .putInt(0).put((byte) 64).put((byte) 253).putShort((short) 0).put(InetAddress.getByName(src).getAddress())
                .put(InetAddress.getByName(dst).getAddress()).put(data).array();
    }
}
