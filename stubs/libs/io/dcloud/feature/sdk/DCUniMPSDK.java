/* Stand-in for DCloud's uni-app mini-program runtime (io.dcloud), which no registry serves: it is initialised once,
 * keeps the host's extension object, and hands a mini program's call to the extension method of that name. */
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;
    private Object extension;
    public String openedAppId;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Object extension) {
        this.context = context.getApplicationContext();
        this.extension = extension;
    }

    public boolean isInitialize() {
        return context != null;
    }

    public void openUniMP(Context context, String appid) {
        openedAppId = appid;
    }

    /** What a mini program's call of a host method comes to: the named method of the extension, with its callback. */
    public void callHost(String method, Object params, DCUniMPJSCallback callback) throws Exception {
        if (extension == null) {
            throw new IllegalStateException("uni-app runtime not initialised");
        }
        extension.getClass().getMethod(method, Object.class, DCUniMPJSCallback.class).invoke(extension, params, callback);
    }
}
