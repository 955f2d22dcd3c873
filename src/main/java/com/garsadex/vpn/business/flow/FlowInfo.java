/*
 * Plain holder for four traffic counters: upload and download speed, and upload and download
 * totals. FlowManager gets it from native code and hands it to listeners.
 */
package com.garsadex.vpn.business.flow;

public class FlowInfo {
	public long flowUpSpeed = 0;
	public long flowDownSpeed = 0;
	public long flowUpAll = 0;
	public long flowDownAll = 0;
	
	public FlowInfo() {
		
	}
	
	@Override
	public String toString() {
		return String.format("flowUpSpeed=%d, flowDownSpeed=%d, flowUpAll=%d, flowDownAll=%d,", flowUpSpeed, flowDownSpeed, flowUpAll, flowDownAll);
	}
	
	public FlowInfo(long up, long down, long upAll, long downAll) {
		super();
		this.flowUpSpeed = up;
		this.flowDownSpeed = down;
		this.flowUpAll = upAll;
		this.flowDownAll = downAll;
	}
}
