/*
 * Network modes that a VPN config can carry, each with an integer code.
 */
package com.garsadex.vpn.business;

public enum NetType {
    NET_TYPE_VPN(0),//普通vpn
    NET_TYPE_ISOLATION(1),//硬隔离
    LAUNCH_TYPE_LAST(-1);

    public int code;

    NetType(int c) {
        this.code = c;
    }
}
