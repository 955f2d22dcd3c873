/*
 * Holds one host range as a pair of numbers from RouteManager.ipToLong; a single host gives a
 * range whose start and end are equal.
 */
package com.garsadex.vpn.networkinfo;

import com.garsadex.vpn.route.RouteManager;

public class AllowType {
	public long hostFrom;
	public long hostTo;
	
	
	public AllowType(String host) {
		this(host,host);
	}
	
	public AllowType(String hostFrom,String hostTo){	
		// Null or empty strings are rejected before conversion, so both fields come from non-empty
		// input.
		if(hostFrom == null || hostFrom.equals("")
				|| hostTo == null || hostTo.equals(""))
			throw new IllegalArgumentException("Invalid hostFrom or hostTo");
		
		this.hostFrom = RouteManager.ipToLong(hostFrom);
		this.hostTo   = RouteManager.ipToLong(hostTo);		
	}
	
}
