/*
 * Orders IPv4 range pairs by numeric start address, then by end address, so sortPairs can hand
 * mergeOverlapping ranges sorted by start.
 */
package com.garsadex.vpn.route;

import android.util.Pair;

import java.util.Comparator;

public class RoutePairComparator implements Comparator {
    public int comparePairs(Pair<String, String> p1, Pair<String, String> p2) {
        String ip1_from = p1.first;
        String ip1_to = p1.second;
        String ip2_from = p2.first;
        String ip2_to = p2.second;
        long from1 = RouteManager.ipToLong(ip1_from);
        long from2 = RouteManager.ipToLong(ip2_from);
        long to1 = RouteManager.ipToLong(ip1_to);
        long to2 = RouteManager.ipToLong(ip2_to);
        if (from1 == from2 && to1 == to2) return 0;
        if (from1 < from2) return -1;
        if (from1 > from2) return 1;
        return RouteManager.ipToLong(ip1_to) >= RouteManager.ipToLong(ip2_to) ? 1 : -1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparePairs((Pair) o1, (Pair) o2);
    }

    public final RouteManager manager;

    public RoutePairComparator(RouteManager manager) {
        this.manager = manager;
    }
}
