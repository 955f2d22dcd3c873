package com.garsadex.vpn.route;

import java.util.Comparator;

public class IpSortComparator implements Comparator {
    public int compareIps(String ip1, String ip2) {
        if (RouteManager.ipToLong(ip1) < RouteManager.ipToLong(ip2))
            return -1;
        else if (RouteManager.ipToLong(ip1) == RouteManager.ipToLong(ip2))
            return 0;
        else
            return 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIps((String) o1, (String) o2);
    }

    public final RouteManager manager;

    public IpSortComparator(RouteManager manager) {
        this.manager = manager;
    }
}
