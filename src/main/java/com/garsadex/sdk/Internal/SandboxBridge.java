/*
 * Implements the sandbox storage backend by delegating each method to an SDK singleton. The
 * storage info manager supplies the files path, the external path and the root paths. The
 * master/slave manager decides interception and handles launches. The web-inject business supplies
 * the location object and receives refreshes. The app store maps package names, and the device-ID
 * cache receives the context in init.
 */
package com.garsadex.sdk.Internal;

import android.content.Context;

import com.garsadex.masterslave.MasterSlaveModeManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.storage.backend.StorageBackend;
import com.garsadex.sdk.appstore.AppStore;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.web.WebInjectBusiness;

public class SandboxBridge implements StorageBackend {

	@Override
	public BaseBusiness getLocation() {
		return WebInjectBusiness.getInstance();
	}

	@Override
	public void release(Object instance) {
		// Releasing an object hands it to the master/slave manager's launch-activity handling.
		MasterSlaveModeManager.getInstance().handleLaunchActivity(instance);
	}

	@Override
	public boolean isHandled(Object instance) {
		// Whether an object counts as handled is decided by the master/slave manager's intercept
		// check.
		return MasterSlaveModeManager.getInstance().isIntercept(instance);
	}

	@Override
	public void refresh() {
		WebInjectBusiness.getInstance().onConfigUpdated();
	}

	@Override
	public String resolvePath(String packageName) {
		// Returns the app ID that the app store maps to this package name.
		return AppStore.getInstance().getAppIdByPackageName(packageName);
	}

	@Override
	public void init(Context context) {
		DeviceIdCacheManager.getInstance().init(context);
	}

	@Override
	public String getExternalFilesPath() {
		return StoreInfoManager.getInstance().getExternStorePath();
	}

	@Override
	public String getFilesPath() {
		return StoreInfoManager.getInstance().getLocalDataStorageDir();
	}

	@Override
	public String[] getRoots() {
		return StoreInfoManager.getInstance().getGarsadexConfigPaths();
	}

}
