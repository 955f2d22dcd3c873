/*
 * Returns the device MAC address as a colon-separated hex string, trying the Wi-Fi connection info
 * from NetworkHelper first and falling back to a network interface's hardware address. Failures
 * end differently: null when neither interface exists, an empty string when the interface lookup
 * throws SocketException.
 */
package com.garsadex.sdk.device.hardware;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.NetworkHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.net.NetworkInterface;
import java.net.SocketException;

public class MacAddressUtils {

    public static String getMacAddress(Context context) {
        SFLogN.info("MacAddressUtils", "getMacAddress enter...");

        WifiInfo wifiInfo = NetworkHelper.getWifiInfo(context);
        if (wifiInfo != null) {
            String macAddress = wifiInfo.getMacAddress();
            // An empty value or this fixed address is not accepted, so control moves on to the
            // interface fallback.
            if (!TextUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
                SFLogN.info("MacAddressUtils", "mac address got");
                return macAddress;
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Fall back to the hardware address of the eth1 or wlan0 interface
            NetworkInterface vpnAdapter = NetworkInterface.getByName("eth1");
            // eth1 is used when present; wlan0 is looked up only when eth1 is absent.
            if (vpnAdapter == null) {
                vpnAdapter = NetworkInterface.getByName("wlan0");
            }
            if (vpnAdapter == null) {
                return null;
            }
            byte[] macBytes = vpnAdapter.getHardwareAddress();
            if (macBytes == null) {
                SFLogN.error2("MacAddressUtils", "getHardwareAddress failed! Use Default", String.format("Android SdkVersion:%d ,above than 30 can't get mac address", Build.VERSION.SDK_INT));
                // This default formats to 02:00:00:00:00:00, the same value rejected from WifiInfo
                // above.
                macBytes = new byte[]{0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
            }
            for (byte b : macBytes) {
                // A negative byte formats as its unsigned value, so 0xAB gives "ab:"; bytes {0x02,
                // 0x1a} build "02:1a:".
                stringBuffer.append(String.format("%02x:", b));
            }

            if (stringBuffer.length() > 0) {
                // Drops the trailing colon, turning "02:1a:" into "02:1a"; the length check covers
                // an empty byte array.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            SFLogN.error2("MacAddressUtils", "Tried all method, but still can not get a valid mac address", "exception happened", e);
            return "";
        }
        SFLogN.info("MacAddressUtils", "getMacAddress success...");
        return stringBuffer.toString();
    }
}
