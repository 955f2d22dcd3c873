/*
 * Callback that FlowManager invokes with each FlowInfo it dispatches.
 */
package com.garsadex.vpn.business.flow;

public interface FlowInfoListener {

	void onFlowInfoChanged(FlowInfo fi);
}
