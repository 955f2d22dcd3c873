/*
 * Runs an Android VpnService that forwards its create, start, revoke and destroy events to the
 * VpnServiceManager singleton, passing along a VpnTunnel bound to this service.
 * VpnTunnel.openTunnel validates a VpnConfig, closes any earlier descriptor, and fills a
 * VpnService.Builder in a fixed order: virtual address, MTU, session, DNS servers with host
 * routes, range routes, then either an allowed-app or a disallowed-app list. It then calls
 * establish(). RouteConfigurator turns each inclusive IPv4 range into aligned CIDR routes.
 * onCreate must find GarsadexCore initialised; otherwise vpnManager and tunnel stay null.
 */
package com.garsadex.vpn.business;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.sangforsdk.R;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.utils.IoUtils;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SdkVersionUtils;
import com.garsadex.vpn.crypto.ResourceUtil;
import com.garsadex.vpn.receiver.ReceiveManager;
import com.garsadex.vpn.route.RouteManager;
import com.garsadex.vpn.route.VpnConfig;

import java.util.List;

public class TunnelService extends VpnService {

    private static final String TAG = "TunnelService";

    public Tunnel tunnel;
    public VpnServiceManager vpnManager;

    /**
     * Only requests the start; onCreate may still stop the service if the core context is missing.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, TunnelService.class));
        
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Returning here leaves vpnManager and tunnel null, so onStartCommand and onDestroy only
        // log an error instead of reaching the manager.
        if (GarsadexCore.getContext() == null) {
            SFLogN.error(TAG, "onCreate,sangforcore not inited.");
            stopSelf();
            return;
        }

        // Registration here is paired with unregister() in onDestroy.
        ReceiveManager.getInstance().register();
        SFLogN.info(TAG, "VpnService onCreate.");
        SFLogN.info(TAG, ResourceUtil.getString(R.string.opt_l3vpn_start));

        vpnManager = VpnServiceManager.getInstance();

        // The tunnel keeps this service so that Builder creation and protect() go through the
        // running VpnService.
        tunnel = new VpnTunnel(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SFLogN.info(TAG, "VpnService onDestroy, TunnelService stop.");
        ReceiveManager.getInstance().unregister();

        if (vpnManager != null) {
            vpnManager.onServiceStop();
        } else {
            SFLogN.error(TAG, "mVpnManager is null");
        }

        // Only the reference is dropped here; closing the descriptor is left to whatever the
        // manager did in onServiceStop.
        tunnel = null;
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        SFLogN.info(TAG, "VpnService onRevoke, TunnelService permission already revoke.");
        // Hands the current tunnel to the manager once the system has withdrawn VPN permission.
        vpnManager.onServiceRevoke(tunnel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        SFLogN.info(TAG, "VpnService onStartCommand, TunnelService start.");
        if (vpnManager != null) {
            vpnManager.onServiceStart(tunnel);
        } else {
            SFLogN.error(TAG, "vpnmanager is null");
        }

        // With START_NOT_STICKY, the system does not recreate the service after killing it, so it
        // restarts only through another explicit start.
        return Service.START_NOT_STICKY;
    }

    /**
     * Holds at most one established descriptor, because openTunnel closes the previous one before
     * building a new one.
     */
    public static final class VpnTunnel implements Tunnel{
        public VpnService service;
        /**
         * Null while no tunnel is open, and also after establish() failed or returned null.
         */
        public ParcelFileDescriptor tunnelFd;


        public VpnTunnel(VpnService service) {
            this.service = service;
            this.tunnelFd = null;
        }


        /**
         * Each DNS entry and each route is tried on its own, so one invalid entry is logged and
         * skipped without dropping the rest of the list.
         */
        private void applyDnsAndRoutes(VpnService.Builder builder, VpnConfig config){
            try{
                RouteConfigurator configurator = new RouteConfigurator(builder);

                // Set dns servers
                List<String> servers = config.dnsServers;
                if (null != servers) {
                    int serverCnt = servers.size();
                    for (int i = 0; i < serverCnt; ++i) {
                        if(!TextUtils.equals(servers.get(i),"0.0.0.0")) {
                            configurator.addDnsServer(servers.get(i));
                            try {
                                // A /32 route to each DNS server sends DNS queries into the tunnel
                                // even when no configured range covers that server.
                                configurator.addHostRoute(servers.get(i));
                            } catch (IllegalArgumentException e) {
                                SFLogN.error(TAG, "setupConfig failed, invalid host " + servers.get(i));
                            }
                        }
                    }
                }

                // Set route list
                List<Pair<String, String>> routes = config.routes;
                if (null != routes) {
                    for (int i = 0; i < routes.size(); ++i) {
                        try {
                            // Each pair is an inclusive start and end address, turned into one or
                            // more CIDR routes.
                            configurator.addRange(routes.get(i).first, routes.get(i).second);
                        } catch (IllegalArgumentException e) {
                            SFLogN.error(TAG, "setupConfig failed, invalid route " + routes.get(i));
                        }
                    }
                }

            } catch (IllegalArgumentException e){
                SFLogN.error(TAG, "setupConfig failed, invalid host.");
                e.printStackTrace();
            }
        }

        /**
         * In isolation mode only the listed packages use the tunnel; a package that is not
         * installed is logged and skipped. Below Android 5.0 nothing is added.
         */
        private void  addWhitelist(VpnService.Builder builder, VpnConfig config) {
            if(SdkVersionUtils.isBelowLollipop()){
                SFLogN.error(TAG,"addallowedApplication is not support,for android version is lowwer than 5.0 ");
                return ;
            }
            try{
                List<String> whitelistApps = config.allowedApps;
                if(null == whitelistApps){
                    SFLogN.error(TAG, "whitelistApps is null!!");
                    return;
                }
                int appCnt = whitelistApps.size();
                for (int i = 0; i < appCnt; ++i) {
                    String app = whitelistApps.get(i);
                    try {
                        builder.addAllowedApplication(app);
                        SFLogN.info(TAG, "add whitelistApp: " + app);
                    } catch (PackageManager.NameNotFoundException e) {
                        SFLogN.error(TAG, "addAllowedApplications failed, PackageManager.NameNotFoundException ",e);
                    }
                }
            } catch(Exception e) {
                SFLogN.error(TAG, "addAllowedApplications failed, invalid host.", e);
                e.printStackTrace();
            }
        }

        /**
         * In VPN mode the listed packages bypass the tunnel; missing packages are logged and
         * skipped.
         */
        @TargetApi(21)
        private void addBlacklist(VpnService.Builder builder, VpnConfig config) {
            if(SdkVersionUtils.isBelowLollipop()){
                SFLogN.error(TAG,"adddisallowedApplication is not support,for android version is lowwer than 5.0 ");
                return ;
            }

            try {
                List<String> blackListApps = config.disallowedApps;
                if(null == blackListApps){
                    SFLogN.error(TAG, "blackListApps is null!!");
                    return;
                }
                int appCnt = blackListApps.size();
                for (int i = 0; i < appCnt; ++i) {
                    String app = blackListApps.get(i);
                    try {
                        builder.addDisallowedApplication(app);
                        SFLogN.info(TAG, " add blacklistApp: " + app);
                    } catch (PackageManager.NameNotFoundException e) {
                        SFLogN.error(TAG, "addDisAllowedApplications failed, PackageManager.NameNotFoundException ", e);
                    }
                }
            }catch (Exception e){
                SFLogN.error(TAG, "addDisAllowedApplications failed, invalid host.");
                e.printStackTrace();
            }
        }

        @Override
        public ParcelFileDescriptor openTunnel(VpnConfig config) {
            // A null or invalid config is rejected before the existing tunnel is touched, so an
            // earlier descriptor stays open.
            if(null == config || !config.isValid())
                throw new IllegalArgumentException(" config is "+ config);
            // Closing first releases any old descriptor, so when building fails the method returns
            // null rather than a stale fd.
            close();
            try {
                // Builder is an inner class of VpnService, so it must be created through the
                // service instance.
                Builder builder = service.new Builder();
                configureBuilder(builder, config);
                // establish() returns null if the app has not been prepared for VPN, and that null
                // is returned to the caller.
                tunnelFd = builder.establish();
            } catch (Exception ex) {
                SFLogN.error(TAG, "openTunnel failed, config is "
                        + config.toString());
                ex.printStackTrace();
            }

            return tunnelFd;
        }

        @Override
        public boolean protect(int fd) {
            // Excludes the given socket from the tunnel so the VPN's own traffic does not loop
            // back through it; the boolean reports whether that worked.
            return service.protect(fd);
        }

        @Override
        public void close() {
            // Safe to call repeatedly; with no open descriptor it only clears the field and logs.
            if (null != tunnelFd) {
                IoUtils.closeQuietly(tunnelFd);
                SFLogN.info(TAG, "close Tunnel success");
            }
            tunnelFd = null;
            SFLogN.info(TAG, "[TunnelService]" +ResourceUtil.getString(R.string.opt_l3vpn_close_tunnel));
        }

        /**
         * The virtual IP is added as a single /32 address. The allowed and disallowed lists are
         * mutually exclusive, because VpnService.Builder refuses to mix the two.
         */
        private void configureBuilder(VpnService.Builder builder, VpnConfig config){
            // Config register virtual ip
            builder.addAddress(config.virtualIp, 32);
            // Set mtu
            builder.setMtu(config.mtu);
            // Set session name
            builder.setSession(config.session);
            applyDnsAndRoutes(builder, config);
            if (config.netType == NetType.NET_TYPE_ISOLATION) {
                SFLogN.info(TAG, "addAllowedApplications LaunchMode.NET_TYPE_ISOLATION");
                addWhitelist(builder, config);
            } else {
                SFLogN.info(TAG, "addAllowedApplications LaunchMode.NET_TYPE_VPN");
                addBlacklist(builder, config);
            }
        }
    }

    /**
     * Wraps a VpnService.Builder and expresses inclusive IPv4 ranges, held as longs from
     * RouteManager.ipToLong, as sets of CIDR routes.
     */
    public static class RouteConfigurator {

        /**
         * Entries at the same index match: a block of POWERS_OF_TWO[i] addresses has prefix length
         * PREFIX_LENGTHS[i] = 32 - i. The largest block is 2^28 addresses (/4), so a wider range
         * becomes several /4 routes.
         */
        public static final int[] PREFIX_LENGTHS = { 32, 31, 30, 29, 28, 27,
                26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11,
                10, 9, 8, 7, 6, 5, 4 };
        public static final long[] POWERS_OF_TWO = { 1L, 2L, 4L, 8L, 16L, 32L,
                64L, 128L, 256L, 512L, 1024L, 2048L, 4096L, 8192L, 16384L,
                32768L, 65536L, 131072L, 262144L, 524288L, 1048576L, 2097152L,
                4194304L, 8388608L, 16777216L, 33554432L, 67108864L,
                134217728L, 268435456L };

        public Builder mBuilder;

        public RouteConfigurator(Builder builder) {
            mBuilder = builder;
        }

        public void addHostRoute(String s) {
            addRange(s, s);
        }

        /**
         * Failures are logged and swallowed, unlike addRange, which throws.
         */
        public void addDnsServer(String address) {
            try {
                mBuilder.addDnsServer(address);
            } catch (Exception e) {
                SFLogN.error("RouteUtil", "add Dns Server failed, address is "
                        + address);
            }
        }

        /**
         * Throws IllegalArgumentException when either address converts to -100 or when start
         * exceeds end; callers catch it for each entry.
         */
        public void addRange(String s, String e) {
            long start = RouteManager.ipToLong(s);
            long end = RouteManager.ipToLong(e);
            if (start == -100 || end == -100 || start > end) {
                throw new IllegalArgumentException("Invalid host, start = "
                        + start + ",end = " + end);
            }
            addRangeRoutes(start, end, mBuilder);
        }

        // Covers [start, end] with the largest aligned blocks that fit, one route per block
        private void addRangeRoutes(long start, long end, Builder builder) {
            if (end == -1L)
                end--;
            long size = end - start + 1;
            while (start <= end) {
                // An odd address cannot start any block larger than one address, so it always
                // becomes a /32.
                if ((start % 2) == 1) {
                    String host = RouteManager.longToIp(start);
                    try {
                        builder.addRoute(host, 32);
                    } catch (IllegalArgumentException e2) {
                        SFLogN.error("RouteUtil",
                                "add route failed, invalid argument, host = "
                                        + host);
                    }
                    start++;
                    size--;
                } else {
                    for (int i = POWERS_OF_TWO.length - 1; i >= 0; --i) {
                        if ((start % POWERS_OF_TWO[i]) == 0
                                && POWERS_OF_TWO[i] <= size) {
                            String host = RouteManager.longToIp(start);
                            try {
                                // A rejected route is logged, but start still advances past the
                                // block, so the rest of the range is still covered.
                                builder.addRoute(host, PREFIX_LENGTHS[i]);
                            } catch (IllegalArgumentException e2) {
                                SFLogN.error(
                                        "RouteUtil",
                                        "add route failed, invalid host = "
                                                + host + ",submasklen = "
                                                + PREFIX_LENGTHS[i]);
                            }
                            start += POWERS_OF_TWO[i];
                            size -= POWERS_OF_TWO[i];
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * openTunnel returns the descriptor or null, protect keeps a socket outside the tunnel, and
     * close releases the descriptor.
     */
    public interface Tunnel {
        ParcelFileDescriptor openTunnel(VpnConfig config);
        boolean protect (int fd);
        void close();
    }
}
