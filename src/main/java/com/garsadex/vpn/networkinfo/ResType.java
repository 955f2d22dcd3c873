/*
 * Holds a host range, a protocol number and a port range, turning host text through
 * RouteManager.ipToLong and port text into integers.
 */
package com.garsadex.vpn.networkinfo;

import com.garsadex.vpn.route.RouteManager;

public class ResType {
	public long hostFrom;
	public long hostTo;
	public int protocol;
	public int portStart;
	public int portEnd;
	
	public ResType(String hostFrom,String hostTo,int protocol,String portStart,String portEnd){
		this.hostFrom = RouteManager.ipToLong(hostFrom);
		this.hostTo = RouteManager.ipToLong(hostTo);
		this.protocol = protocol;
		// A null or non-numeric port string makes the constructor throw NumberFormatException.
		this.portStart = Integer.parseInt(portStart);
		this.portEnd   = Integer.parseInt(portEnd);
	}
}
