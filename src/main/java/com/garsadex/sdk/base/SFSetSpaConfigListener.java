/*
 * Callback receiving a SPA IP and port, both passed as strings.
 */
package com.garsadex.sdk.base;

public interface SFSetSpaConfigListener {
    public void onSetSpaConfig(String spaIp, String spaPort);
}
