/*
 * Callback for the cookie update started by SFMobileJSSDK.notifyClientOnline. It holds the line
 * id, user name and guid parsed from the page's request, and when the SDK reports that the update
 * has finished it logs the result and passes those three values to notifyClientOnline on the
 * bridge's security instance.
 */
package com.garsadex.sdk.web.js;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFUpdateCookiesListener;
import com.garsadex.sdk.utils.SFLogN;

public class CookieUpdateListener implements SFUpdateCookiesListener {

    public final SFMobileJSSDK jsSdk;
    public final String cookies;
    public final String selectLine;
    public final String userName;
    public final String guid;

    public CookieUpdateListener(SFMobileJSSDK sfMobileJSSDK, String cookies
            , String selectLine, String userName, String guid) {

        this.jsSdk = sfMobileJSSDK;
        this.cookies = cookies;
        this.selectLine = selectLine;
        this.userName = userName;
        this.guid = guid;
    }

    @Override
    public void onUpdateCookies(boolean success, SFBaseMessage sfBaseMessage) {
        SFLogN.info(SFMobileJSSDK.TAG, "url:" + jsSdk.mUrl + " onUpdateCookies message:" + sfBaseMessage.toString());
        // This runs on both outcomes, because the success flag is not checked.
        jsSdk.mMobileSecurity.notifyClientOnline(selectLine, userName ,guid);
    }
}
