/*
 * Callback that FlowManager invokes, through a weak reference, on a flow exception.
 */
package com.garsadex.vpn.business.flow;

public interface FlowExceptionListener {

	void onFlowException();
}
