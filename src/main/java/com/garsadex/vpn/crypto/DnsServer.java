package com.garsadex.vpn.crypto;

import android.content.Context;

import com.garsadex.atrust.JNIBridge.JniTool;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

// 非VPN网络上的系统DNS
public class DnsServer {

    public List<InetAddress> getDnsServers(Context context) {
        return new ArrayList<>(JniTool.getDnsServer(context));
    }
}
