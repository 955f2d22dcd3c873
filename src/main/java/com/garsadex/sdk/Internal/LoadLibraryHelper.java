/*
 * Loads the native emmsdk library once, in a static initializer, unless the run mode reports
 * sandbox mode. Calling load() does nothing itself; it only forces that initializer to run.
 */
package com.garsadex.sdk.Internal;

import android.util.Log;

import com.garsadex.sandbox.common.mode.RunMode;

public class LoadLibraryHelper {
	public static final String TAG = "LoadLibraryHelper";
	
	public static void load(){
		Log.i(TAG, "load called.");
	}
	
	static{
		Log.i(TAG, "will loadLibrary emmsdk");
		if(!RunMode.isSandboxMode()){  //正常模式下加载 emmsdk
			System.loadLibrary("emmsdk");
		}
		Log.i(TAG, "did loadLibrary emmsdk");
	}

}
