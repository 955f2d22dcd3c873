package com.garsadex.vpn.route;

import static com.garsadex.vpn.business.VpnRunTest.routes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.VpnService;
import android.util.Pair;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.vpn.business.NetType;
import com.garsadex.vpn.business.TunnelService;
import com.garsadex.vpn.business.VpnServiceManager;
import com.garsadex.vpn.networkinfo.ResType;
import com.garsadex.vpn.resource.ResourceManager;

import libemmsdk.ShadowNativeStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RouteManagerTest {
    private static final String RC_XML = "<Resource><Rcs>"
            + rc("1", "2", "L3VPN", "0", "10.0.0.0~10.0.0.255", "1~65535")
            + rc("2", "2", "vipall", "6", "10.0.0.128~10.0.1.127", "80")
            + rc("3", "1", "https", "6", "https://oa.corp:8443/login", "8443")
            + rc("4", "1", "ssh", "6", "10.9.0.1;10.9.0.2", "22")
            + rc("5", "1", "dns", "17", "nowhere.corp;10.8.0.1", "53;53")
            + "<Rc id=\"6\" type=\"0\" attr=\"0\" svc=\"http\" host=\"http://web.corp\" port=\"80\" enable_disguise=\"0\" rc_grp_id=\"1\"/>"
            + "</Rcs><RcGroups><Group id=\"1\" name=\"corp\"/></RcGroups>"
            + "<Dns data=\"1:oa.corp:172.16.5.9;\" dnsserver=\"10.0.0.53;10.0.0.54\"/></Resource>";

    private final RouteManager routes = RouteManager.getInstance();

    private static String rc(String id, String type, String svc, String proto, String host, String port) {
        return "<Rc id=\"" + id + "\" type=\"" + type + "\" attr=\"0\" svc=\"" + svc + "\" proto=\"" + proto + "\" host=\""
                + host + "\" port=\"" + port + "\" rc_grp_id=\"1\"/>";
    }

    @Before
    public void loadRcList() {
        assertTrue(ResourceManager.getInstance().loadRcXml(RC_XML));
    }

    // ranges and a DNS-listed name become merged routes without the excluded hosts, then CIDR blocks on the Builder;
    // an rc with more hosts than ports and a name the DNS list lacks are skipped
    @Test
    public void rcListBecomesCidrRoutes() {
        List<Pair<String, String>> list = routes.getRoutesExcluding(new ArrayList<>(Arrays.asList("192.0.2.10", "10.0.0.5")));
        assertEquals("10.0.0.0-10.0.0.4,10.0.0.6-10.0.1.127,10.8.0.1-10.8.0.1,172.16.5.9-172.16.5.9", routes(list));

        final List<String> cidrs = new ArrayList<>();
        VpnService.Builder builder = new VpnService().new Builder() {
            @Override
            public VpnService.Builder addRoute(String address, int prefixLength) {
                cidrs.add(address + "/" + prefixLength);
                return this;
            }
        };
        TunnelService.RouteConfigurator configurator = new TunnelService.RouteConfigurator(builder);
        for (Pair<String, String> p : list) {
            configurator.addRange(p.first, p.second);
        }
        assertEquals(Arrays.asList("10.0.0.0/30", "10.0.0.4/32", "10.0.0.6/31", "10.0.0.8/29", "10.0.0.16/28",
                "10.0.0.32/27", "10.0.0.64/26", "10.0.0.128/25", "10.0.1.0/25", "10.8.0.1/32", "172.16.5.9/32"), cidrs);
        assertEquals("10.0.0.53;10.0.0.54", ResourceManager.getInstance().getDnsConfig().get("dnsserver"));
    }

    @Test
    public void resourcesCarryPortsAndProtocolAndVipallIsAnyProtocol() {
        TreeSet<String> got = new TreeSet<>();
        for (ResType r : routes.getResources()) {
            got.add(RouteManager.longToIp(r.hostFrom) + "-" + RouteManager.longToIp(r.hostTo) + " " + r.protocol + " "
                    + r.portStart + "-" + r.portEnd);
        }
        assertEquals(new TreeSet<>(Arrays.asList("10.0.0.0-10.0.0.255 0 1-65535", "10.0.0.128-10.0.1.127 -1 80-80",
                "172.16.5.9-172.16.5.9 6 8443-8443", "10.8.0.1-10.8.0.1 17 53-53")), got);
    }

    @Test
    public void isolationRoutesAllButLoopbackVipAndGatewayForTheWhiteListedApps() {
        Application app = RuntimeEnvironment.getApplication();
        GarsadexCore.getInstance().packageName = app.getPackageName();
        ShadowNativeStorage.put("VPNAddress", "https://192.0.2.10:443");
        ShadowNativeStorage.put("WhiteAppList", "com.example.mail");
        VpnConfig c = VpnServiceManager.getInstance().mConfigUtil.buildIsolationConfig("10.1.2.3");
        assertEquals("1.0.0.1-10.1.2.2,10.1.2.4-126.255.255.255,128.0.0.0-192.0.2.9,192.0.2.11-255.255.255.254",
                routes(c.routes));
        assertEquals(Arrays.asList("com.example.mail", app.getPackageName()), c.allowedApps);
        assertEquals(NetType.NET_TYPE_ISOLATION, c.netType);
    }

    // a new rc list replaces the old: a default-authorized resource of the old one no longer counts, and a resource
    // with several ranges shows once per range
    @Test
    public void newRcListReplacesTheOld() {
        ResourceManager rm = ResourceManager.getInstance();
        assertTrue(rm.loadRcXml("<Resource><Rcs><Rc id=\"-99\" type=\"1\" attr=\"0\" svc=\"http\" authorization=\"1\" host=\"\""
                + " port=\"\" rc_grp_id=\"1\"/></Rcs></Resource>"));
        assertTrue(rm.hasAuthRc);
        assertTrue(rm.loadRcXml("<Resource><Rcs>" + rc("1", "2", "L3VPN", "0", "10.2.0.1;10.3.0.0~10.3.0.255", "22;1~65535")
                + "</Rcs></Resource>"));
        assertFalse(rm.hasAuthRc);
        List<String> got = new ArrayList<>();
        for (ResType r : routes.getResources()) {
            got.add(RouteManager.longToIp(r.hostFrom) + "-" + RouteManager.longToIp(r.hostTo) + " " + r.portStart + "-" + r.portEnd);
        }
        assertEquals(Arrays.asList("10.2.0.1-10.2.0.1 22-22", "10.3.0.0-10.3.0.255 1-65535"), got);
    }

    @Test
    public void brokenRcListLeavesNoRoutes() {
        assertFalse(ResourceManager.getInstance().loadRcXml("<Resource><Rcs><Rc id=\"1\""));
        assertEquals(0, routes.getRoutesExcluding(null).size());
    }
}
