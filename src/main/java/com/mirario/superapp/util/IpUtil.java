/*
 * Converts dotted IPv4 strings to their unsigned numeric value held in a long, and checks whether
 * one address lies inside an inclusive start-end range.
 */
package com.mirario.superapp.util;

public class IpUtil {
    //将127.0.0.1形式的IP地址转换成十进制整数
    public static long getIp2long(String ip) {
        String[] ips = ip.trim().split("\\.");
        long ipLong=0;
        //将每个.之间的字符串转换成整型
        for(int i = 0; i < 4; i++)
        {
            ipLong = (ipLong << 8) | Integer.parseInt(ips[i]);

        }
        return ipLong;
    }

    public static long getIp2long2(String ip) {
        String[] ips = ip.trim().split("\\.");
        // Gives the same number by arithmetic; the 256L keeps each product in long, so
        // 192*256*256*256 does not overflow int.
        return Integer.parseInt(ips[0]) * 256L * 256 * 256 + Integer.parseInt(ips[1]) * 256L * 256 + Integer.parseInt(ips[2]) * 256L + Integer.parseInt(ips[3]);
    }

    /**
     * 校验IP是否在指定范围
     * @param realIP 真实ip 如 192.168.0.131
     * @param ipPart ip地址范围 如 192.168.0.131-192.168.0.136
     * @return
     */
    public static boolean ipExistsInRange(String realIP,String ipPart) {
        ipPart = ipPart.trim();
        realIP = realIP.trim();
        // Without a dash, position is -1 and substring throws StringIndexOutOfBoundsException.
        int position = ipPart.indexOf('-');
        String startIP = ipPart.substring(0, position);
        String endIP = ipPart.substring(position + 1);
        return (getIp2long(startIP)<= getIp2long(realIP)) && (getIp2long(realIP) <= getIp2long(endIP));
    }
}
