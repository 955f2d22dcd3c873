package com.garsadex.sdk.Internal;

import android.content.Context;

import com.garsadex.masterslave.MasterSlaveModeManager;
import com.garsadex.sandbox.common.BaseBusiness;
import com.garsadex.sandbox.host.callback.HostCallback;
import com.garsadex.sdk.appstore.AppStore;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.web.WebInjectBusiness;

public class SandboxBridge implements HostCallback {

	@Override
	public BaseBusiness getWebInjectBusiness() {
		return WebInjectBusiness.getInstance();
	}

	@Override
	public void handleLaunchActivity(Object instance) {
		MasterSlaveModeManager.getInstance().handleLaunchActivity(instance);
	}

	@Override
	public boolean isIntercept(Object instance) {
		return MasterSlaveModeManager.getInstance().isIntercept(instance);
	}

	@Override
	public void onConfigUpdated() {
		WebInjectBusiness.getInstance().onConfigUpdated();
	}

	@Override
	public String getAppIdByPackageName(String packageName) {
		return AppStore.getInstance().getAppIdByPackageName(packageName);
	}

	@Override
	public void initDeviceId(Context context) {
		DeviceIdCacheManager.getInstance().init(context);
	}

	@Override
	public String getExternStorePath() {
		return StoreInfoManager.getInstance().getExternStorePath();
	}

	@Override
	public String getLocalDataStorageDir() {
		return StoreInfoManager.getInstance().getLocalDataStorageDir();
	}

	@Override
	public String[] getGarsadexConfigPaths() {
		return StoreInfoManager.getInstance().getGarsadexConfigPaths();
	}

}
