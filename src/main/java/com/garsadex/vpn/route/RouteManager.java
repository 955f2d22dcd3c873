package com.garsadex.vpn.route;

import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.networkinfo.ResType;
import com.garsadex.vpn.resource.ResourceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RouteManager {

    // Resource maps that gave at least one usable range in the last collectRoutes call, each held
    // once; cleared at the start of every collection.
    public ArrayList<Map<String, Object>> rcList = null;
    public ResourceManager resourceStore = null;
    public static RouteManager instance = new RouteManager();

    public RouteManager() {
        this.rcList = new ArrayList<>();
        this.resourceStore = ResourceManager.getInstance();
    }

    public static RouteManager getInstance() {
        return instance;
    }

    // forbiddenIPs is sorted in place, so the caller's list changes order and must be modifiable.
    public List<Pair<String, String>> getRoutesExcluding(List<String> forbiddenIPs) {
        List<Pair<String, String>> list = collectRoutes();
        if (list == null) {
            return null;
        }
        List<Pair<String, String>> sorted = sortPairs(list);
        list = mergeOverlapping(sorted);
        if (forbiddenIPs != null) {
            // subtractExcluded only moves a range's start forward as it walks the excluded
            // addresses, so they must be ascending.
            Collections.sort(forbiddenIPs, new IpSortComparator(this));
            list = subtractExcluded(list, forbiddenIPs);
        }
        return list;
    }

    public List<Pair<String, String>> getRoutesWithDefault(List<String> forbiddenIPs) {
        List<Pair<String, String>> list = null;
        // The collected ranges are not used here; the call refills rcList for a later
        // getResources.
        if (isEnabled()) collectRoutes();
        List<Pair<String, String>> defaultRoutes = new ArrayList<>();
        defaultRoutes.add(new Pair<String, String>("1.0.0.1", "255.255.255.254"));
        list = clipRange(defaultRoutes, "127.0.0.0", "127.255.255.255");
        if (forbiddenIPs != null) {
            Collections.sort(forbiddenIPs, new IpSortComparator(this));
            list = subtractExcluded(list, forbiddenIPs);
        }
        logRoutes(list);
        return list;
    }

    // Reads type 2 resources, then type 1, and returns one pair for each entry in a resource's
    // "ips" list whose host_from and host_to both reduce to a non-empty host. Null entries and
    // resources without an "ips" list are skipped. Pairs come back unsorted, and from ≤ to is not
    // checked.
    private List<Pair<String, String>> collectRoutes() {
        rcList.clear();
        List rcs = new ArrayList();
        ArrayList byType = resourceStore.getRcByType(2);
        if (byType != null && byType.size() > 0) rcs.addAll(byType);
        byType = resourceStore.getRcByType(1);
        if (byType != null && byType.size() > 0) rcs.addAll(byType);
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < rcs.size(); i++) {
            Map<String, Object> map = (Map) rcs.get(i);
            if (map == null) continue;
            Object mapValue = map.get("ips");
            if (mapValue == null || !(mapValue instanceof List<?>)) continue;

            List<Map> from_to = (List) map.get("ips");

            for (int j = 0; j < from_to.size(); j++) {
                Map range = (Map) from_to.get(j);
                if (range == null) continue;
                String host_from = extractHost((String) range.get("host_from"));
                String host_to = extractHost((String) range.get("host_to"));
                if (!(TextUtils.isEmpty(host_from) || TextUtils.isEmpty(host_to))) {
                    if (!rcList.contains(map)) rcList.add(map);
                    result.add(new Pair<String, String>(host_from, host_to));
                }
            }
        }

        return result;
    }

    private List<Pair<String, String>> sortPairs(List<Pair<String, String>> ips) {
        Collections.sort(ips, new RoutePairComparator(this));
        return ips;
    }

    private List<Pair<String, String>> mergeOverlapping(List<Pair<String, String>> list) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < list.size(); ++i) {
            Pair<String, String> p1 = list.get(i);
            String ip1_from = p1.first;
            String ip1_to = p1.second;
            for (int j = i + 1; j < list.size(); ++j) {
                Pair<String, String> p2 = list.get(j);
                String ip2_from = p2.first;
                String ip2_to = p2.second;
                if (ipToLong(ip1_to) >= ipToLong(ip2_from)) {
                    if (ipToLong(ip1_to) < ipToLong(ip2_to)) {
                        ip1_to = ip2_to;
                    }
                    i = j;
                    continue;
                }
                i = j - 1;
                break;
            }
            result.add(new Pair<String, String>(ip1_from, ip1_to));
        }
        return result;
    }

    // Removes the block startIp..endIp from ranges sorted by start. Ranges below or above the
    // block are copied, ranges inside it are dropped, and a range crossing an edge is trimmed to
    // its outside part. Once a range reaching past endIp is handled, keepRc turns false and later
    // ranges are copied unchecked.
    private List<Pair<String, String>> clipRange(List<Pair<String, String>> list, String startIp, String endIp) {
        List<Pair<String, String>> resultList = new ArrayList<Pair<String, String>>();
        boolean keepRc = true;
        int i;
        for (i = 0; i < list.size() && keepRc; ++i) {
            Pair<String, String> p = list.get(i);
            String ip_from = p.first;
            String ip_to = p.second;
            // This range holds startIp. Keep the part below the block if it is non-empty, and if
            // the range runs past endIp, also keep the part above it.
            if (ipToLong(ip_from) <= ipToLong(startIp) && ipToLong(ip_to) >= ipToLong(startIp)) {
                if (ipToLong(ip_to) <= ipToLong(endIp) && (ipToLong(startIp) - 1) >= ipToLong(ip_from)) {
                    resultList.add(new Pair<String, String>(ip_from, longToIp(ipToLong(startIp) - 1)));
                }
                if (ipToLong(ip_to) <= ipToLong(endIp)) {
                    continue;
                }
                if ((ipToLong(startIp) - 1) >= ipToLong(ip_from)) {
                    resultList.add(new Pair<String, String>(ip_from, longToIp(ipToLong(startIp) - 1)));
                }
                if ((ipToLong(endIp) + 1) > ipToLong(ip_to)) {
                    continue;
                }
                resultList.add(new Pair<String, String>(longToIp(ipToLong(endIp) + 1), ip_to));
            } else {
                // Reached when the range lies wholly below startIp or starts after it.
                if (ipToLong(ip_from) >= ipToLong(startIp) && ipToLong(ip_to) <= ipToLong(endIp)) {
                    continue;
                }
                if (ipToLong(ip_to) < ipToLong(endIp) || ipToLong(ip_from) > ipToLong(endIp)) {
                    resultList.add(new Pair<String, String>(ip_from, ip_to));
                    continue;
                }
                if ((ipToLong(endIp) + 1) <= ipToLong(ip_to)) {
                    resultList.add(new Pair<String, String>(longToIp(ipToLong(endIp) + 1), ip_to));
                }
            }
            // The loop's ++i still runs before keepRc is tested, so the while below resumes after
            // this range.
            keepRc = false;
        }
        while (i < list.size()) {
            resultList.add(list.get(i));
            ++i;
        }

        return resultList;
    }

    private List<Pair<String, String>> subtractExcluded(List<Pair<String, String>> l, List<String> ips) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (int i = 0; i < l.size(); ++i) {
            Pair<String, String> p = l.get(i);
            String ip_from = p.first;
            String ip_to = p.second;
            for (int j = 0; j < ips.size(); j++) {
                if (ipToLong(ip_from) <= ipToLong(ips.get(j)) && ipToLong(ip_to) >= ipToLong(ips.get(j))) {
                    if (ipToLong(ip_from) <= (ipToLong(ips.get(j)) - 1)) {
                        result.add(new Pair<String, String>(ip_from, longToIp(ipToLong(ips.get(j)) - 1)));
                    }
                    ip_from = longToIp(ipToLong(ips.get(j)) + 1);
                }
            }
            // Drops the remainder when the excluded address was the range's last one, which leaves
            // from past to.
            if (ipToLong(ip_from) > ipToLong(ip_to)) continue;
            result.add(new Pair<String, String>(ip_from, ip_to));
        }

        return result;
    }

    private void logRoutes(List<Pair<String, String>> routes) {
        for (int i = 0; i < routes.size(); ++i) {
            Pair<String, String> p = routes.get(i);
            String ip_from = p.first + "";
            String ip_to = p.second + "";
            SFLogN.info(TAG, "route: from = " + ip_from + ip_to);
        }
        SFLogN.info(TAG, ".");
    }

    private String extractHost(String src) {
        String result = null;
        if (src == null) {
            return result;
        }
        if (src.indexOf("://") != -1) {
            try {
                URI uri = new URI(src);
                result = uri.getHost();
            } catch (URISyntaxException e) {

            }
        } else if (src.indexOf(":") != -1 || src.indexOf("/") != -1) {
            String[] ips = src.split("[:/]");
            result = ips[0];
        } else if (src.indexOf("\\\\") != -1) {
            int begin = src.indexOf("\\\\") + "\\\\".length();
            int end = src.indexOf("\\", begin);
            if (end != -1) {
                result = src.substring(begin, end);
            } else {
                result = src.substring(begin);
            }
        } else if (src.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")) {
            result = src;
        }
        return result;
    }

    public static long ipToLong(String ipString) {
        long rc = 0;
        String[] ipSegs = ipString.split("\\.");
        if (ipSegs.length != 4) {
            throw new IllegalArgumentException("Invalid ip str, ip = " + ipString);
        }

        for (int i = 0; i < ipSegs.length; i++) {
            rc = rc << 8;
            rc += Integer.parseInt(ipSegs[i]);
        }

        return rc;
    }

    public static String longToIp(long ipLong) {
        String rc = new String();
        rc += (ipLong >> 24) & 0xFF;
        rc += ".";
        rc += (ipLong >> 16) & 0xFF;
        rc += ".";
        rc += (ipLong >> 8) & 0xFF;
        rc += ".";
        rc += (ipLong & 0xFF);
        return rc;
    }

    // Refreshes rcList, then pairs the i-th "ips" entry with the i-th "ports" entry into a
    // ResType. A resource is skipped if "ips" or "ports" is missing, "proto" is empty, or the two
    // lists differ in length. A non-numeric proto throws NumberFormatException.
    public List<ResType> getResources() {

        collectRoutes();

        if (rcList.size() == 0) {
            SFLogN.info(TAG, "getL3vpnResources mRcList.size=0");
            return Collections.emptyList();
        }

        List<ResType> resources = new ArrayList<>();
        for (int i = 0; i < rcList.size(); i++) {
            Map<String, Object> rc = rcList.get(i);
            List<Map<String, String>> from_to = (List<Map<String, String>>) rc.get("ips");
            List<Map<String, String>> ports = (List<Map<String, String>>) rc.get("ports");

            if (from_to == null || ports == null) {
                continue;
            }

            String proto = (String) rc.get("proto");
            if (TextUtils.isEmpty(proto)) {
                continue;
            }
            int protocol = Integer.parseInt(proto);
            String svc = (String) rc.get("svc");
            if (svc != null && svc.equals("vipall")) {
                protocol = -1;
            }

            if (from_to.size() != ports.size()) {
                continue;
            }

            List<ResType> res = new ArrayList<>();
            for (int j = 0; j < from_to.size(); j++) {
                Map<String, String> from_to_map = from_to.get(j);
                Map<String, String> port_map = ports.get(j);

                String host_from = extractHost(from_to_map.get("host_from"));
                String host_to = extractHost(from_to_map.get("host_to"));

                if (host_from == null || host_to == null) continue;

                String host_port_from = port_map.get("port_from");
                String host_port_to = port_map.get("port_to");

                ResType res_type = new ResType(host_from, host_to, protocol, host_port_from, host_port_to);

                res.add(res_type);
            }
            resources.addAll(res);
        }
        SFLogN.info(TAG, "getL3vpnResources size --- " + resources.size());
        return resources;
    }

    private final static String TAG = "IPRcManager";

    // Always returns true, so getRoutesWithDefault always runs collectRoutes.
    private boolean isEnabled() {
        return true;
    }
}
