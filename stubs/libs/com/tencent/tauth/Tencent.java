/* Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: keeps what it was created with. */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    public static Tencent lastCreated;
    public final String appId;
    public final String authorities;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        lastCreated = new Tencent(appId, authorities);
        return lastCreated;
    }
}
