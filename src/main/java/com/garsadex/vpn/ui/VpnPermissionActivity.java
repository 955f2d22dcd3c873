/*
 * Asks the user for VPN permission through VpnService.prepare, passes the outcome to
 * VpnServiceManager.onAsyncPermissionCallback, then closes itself. launchPermissionPage opens it,
 * onCreate runs the check, and both the system dialog result and the already-granted case go
 * through onActivityResult with request code 15.
 */
package com.garsadex.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Window;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.vpn.base.BaseActivity;
import com.garsadex.vpn.business.VpnServiceManager;

public class VpnPermissionActivity extends BaseActivity {

	/**
	 * 用于申请VPN权限
	 */
	public static void launchPermissionPage(Context context){
		Intent i = new Intent(context,VpnPermissionActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this page.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(i);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 15) {
			finish();
			if (resultCode == RESULT_OK) {
				VpnServiceManager.getInstance().onAsyncPermissionCallback(true);
				SFLogN.info("VpnPermissionActivity", "vpn request permission success");
			} else {
				VpnServiceManager.getInstance().onAsyncPermissionCallback(false);
				SFLogN.info("VpnPermissionActivity", "vpn request permission failed");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		checkAndRequestPermission();
	}

	private void checkAndRequestPermission(){
		Intent intent = VpnService.prepare(this);
		if (intent != null) {
			SFLogN.info("VpnPermissionActivity", "vpn request startActivityForResult");
			startActivityForResult(intent, 15);
		} else {
			// prepare returns null when permission is already held, so a success result goes
			// straight into the same handler.
			onActivityResult(15, RESULT_OK, null);
			SFLogN.info("VpnPermissionActivity", "vpn request onActivityResult");
		}
	}
}
