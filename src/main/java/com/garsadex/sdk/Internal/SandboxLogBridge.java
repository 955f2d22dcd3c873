/*
 * Adapts the sandbox logger interface onto the SDK's own logger, so sandbox code writes through
 * the same sink. Each single-letter method maps to the level it names: d goes to debug, e to
 * error, w to warn and i to info. The plain, throwable and varargs overloads pass their arguments
 * through unchanged. The overloads that take one String argument after the format go to the
 * separate error2 and warn2 entry points.
 */
package com.garsadex.sdk.Internal;

import com.garsadex.sandbox.log.SandboxLogger;
import com.garsadex.sdk.utils.SFLogN;

public class SandboxLogBridge implements SandboxLogger{//(sdk-sandbox)

	@Override
	public void d(String tag, String msg) {
		SFLogN.debug(tag, msg);
		
	}

	@Override
	public void e(String tag, String msg) {
		SFLogN.error(tag, msg);
		
	}

	@Override
	public void w(String tag, String msg) {
		SFLogN.warn(tag, msg);
		
	}

	@Override
	public void i(String tag, String msg) {
		SFLogN.info(tag, msg);
		
	}

	@Override
	public void e(String tag, String msg, Throwable throwable) {
		SFLogN.error(tag, msg, throwable);
		
	}

	@Override
	public void d(String tag, String format, Object... args) {
		// No formatting is done here; the format and its arguments are handed to the SDK logger as
		// given.
		SFLogN.debug(tag, format, args);	
	}

	@Override
	public void w(String tag, String format, Object... args) {
		SFLogN.warn(tag, format, args);	
	}

	@Override
	public void i(String tag, String format, Object... args) {
		SFLogN.info(tag, format, args);
	}

	@Override
	public void e(String tag, String format, String arg, Throwable thr) {
		SFLogN.error2(tag, format, arg, thr);
	}

	@Override
	public void e(String tag, String format, String arg) {
		SFLogN.error2(tag, format, arg);	
	}

	@Override
	public void w(String tag, String format, String arg, Throwable thr) {
		SFLogN.warn2(tag, format, arg, thr);		
	}

	@Override
	public void w(String tag, String format, String arg) {
		SFLogN.warn2(tag, format, arg);
		
	}

	@Override
	public void i(String tag, String msg, Throwable throwable) {
		SFLogN.info(tag, msg, throwable);
		
	}

}
