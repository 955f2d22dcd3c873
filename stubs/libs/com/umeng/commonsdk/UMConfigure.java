/* Stand-in for Umeng's common SDK (com.umeng.commonsdk), which no registry serves: records the init it is given. */
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        calls.add("init " + appkey + " " + channel + " " + deviceType);
    }
}
