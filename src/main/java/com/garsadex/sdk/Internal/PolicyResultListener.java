/*
 * Handles policy-change results by logging the call and handing the received configuration string
 * to the config manager's policy update.
 */
package com.garsadex.sdk.Internal;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFPolicyChangeResultListener;
import com.garsadex.sdk.utils.SFLogN;

public class PolicyResultListener implements SFPolicyChangeResultListener {

	public final MobileSecurity security;
	public PolicyResultListener(MobileSecurity security) {
		this.security = security;
	}
	
	@Override
	public void onPolicyResult(SFBaseMessage bm, String policyConfig) {
		SFLogN.info("MobileSecurity", "SFPolicyChangeResultListener  onPolicyResult()...");
		// The policy string is passed on as received, with no null or format check at this point.
		ConfigManager.updatePolicy(policyConfig);
	}
}
