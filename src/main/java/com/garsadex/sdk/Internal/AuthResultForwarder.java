/*
 * Adapts a public auth result listener to the internal AuthResultListener type by forwarding each
 * callback to it. Every forward is skipped when the wrapped listener is null. onAuthSuccessPre is
 * forwarded only when the listener is itself an AuthResultListener; otherwise it returns true.
 */
package com.garsadex.sdk.Internal;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.interval.AuthResultListener;

public class AuthResultForwarder extends AuthResultListener {
	public final MobileSecurity security;
	public final SFAuthResultListener listener;
	public AuthResultForwarder(MobileSecurity security, SFAuthResultListener listener) {
		this.security = security;
		this.listener = listener;
	}
	
	@Override
	public void onAuthFailed(SFAuthType type, SFBaseMessage msg) {
		if(listener != null) listener.onAuthFailed(type, msg);
	}

	@Override
	public void onAuthProgress(SFAuthType type, SFBaseMessage msg) {
		if(listener != null) listener.onAuthProgress(type, msg);
	}

	@Override
	public void onAuthSuccess(SFBaseMessage msg) {
		if(listener != null) listener.onAuthSuccess(msg);
	}

	@Override
	public boolean onAuthSuccessPre(SFBaseMessage msg) {
		// The instanceof test also covers null, so a missing or plain public listener falls
		// through to the default of true.
		if(listener != null && listener instanceof AuthResultListener) {
			return ((AuthResultListener)listener).onAuthSuccessPre(msg);
		}
		return true;
	}
}
