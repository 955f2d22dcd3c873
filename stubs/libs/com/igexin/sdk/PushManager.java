/* Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the members the app calls, recording each call. */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    public final List<String> calls = new ArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        calls.add("initialize " + context.getPackageName());
    }

    public boolean setHwBadgeNum(Context context, int num) {
        calls.add("setHwBadgeNum " + num);
        return true;
    }
}
