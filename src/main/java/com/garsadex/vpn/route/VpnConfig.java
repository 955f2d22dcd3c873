/*
 * Holds the settings for one VPN session: virtual address, MTU, session string, DNS servers,
 * routes as inclusive (first, last) address pairs, network type, and per-app allow and deny lists.
 * isValid checks only three fields, and toString renders everything as a multi-line summary.
 */
package com.garsadex.vpn.route;

import android.util.Pair;

import com.garsadex.vpn.business.NetType;

import java.util.List;

public class VpnConfig {

    public String virtualIp = null;
    public int mtu = 1400;
    public String session = "";
    public List<String> dnsServers = null;
    public List<Pair<String, String>> routes = null;
    public NetType netType = NetType.LAUNCH_TYPE_LAST;
    public List<String> allowedApps = null;
    public List<String> disallowedApps = null;

    /**
     * Only virtualIp, routes and session must be non-null. Since session starts as "", the check
     * fails on it only if it is set to null. DNS servers and app lists may stay null.
     */
    public boolean isValid() {
        return (virtualIp != null && routes != null && session != null);
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("virtual ip = " + virtualIp);
        builder.append("\n");
        builder.append("" + mtu);
        builder.append("\n");
        builder.append("session = " + session);
        builder.append("\n");
        builder.append("Dns Server:");
        builder.append("\n");
        // The null check sits in the loop condition, so a null list prints nothing. Every entry,
        // including the last, is followed by a comma.
        for (int i = 0; dnsServers != null && i < dnsServers.size(); i++) {
            builder.append(dnsServers.get(i));
            builder.append(",");
        }
        builder.append("\n");
        builder.append("Routes:");
        builder.append("\n");
        for (int i = 0; routes != null && i < routes.size(); i++) {
            Pair<String, String> p = routes.get(i);
            builder.append("");
            builder.append(p.first);
            builder.append(":");
            builder.append(p.second);
            builder.append(",");
        }
        builder.append("\n");
        // Only the list matching netType is printed; with the default LAUNCH_TYPE_LAST, neither
        // app list appears.
        if (netType == NetType.NET_TYPE_ISOLATION) { //如果是分区网络
            builder.append("allowedAppliocation:");
            builder.append("\n");
            for (int i = 0; allowedApps != null && i < allowedApps.size(); i++) {
                builder.append(allowedApps.get(i));
                builder.append(",");
            }
        }

        if (netType == NetType.NET_TYPE_VPN) { //如果是完整网络
            builder.append("disallowedAppliocation:");
            builder.append("\n");
            for (int i = 0; disallowedApps != null && i < disallowedApps.size(); i++) {
                builder.append(disallowedApps.get(i));
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
