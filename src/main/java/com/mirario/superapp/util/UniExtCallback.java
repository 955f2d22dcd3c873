/*
 * Declares fifteen operations that share one shape: an untyped params object in, and a
 * DCUniMPJSCallback as the only way to send a result back, since every method returns void.
 */
package com.mirario.superapp.util;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

/**
 * uni抽离的方法接口
 */
public interface UniExtCallback {
    /**
     * Params is a plain Object, so each implementation must check its type and content before
     * using it.
     */
    void remove(Object params, DCUniMPJSCallback callback);

    void sysSetBadge(Object params, DCUniMPJSCallback callback);

    void sysGetAppVersion(Object params, DCUniMPJSCallback callback);

    void sysVersionUpdate(Object params, DCUniMPJSCallback callback);

    void sysGetUserToken(Object params, DCUniMPJSCallback callback);

    void sysLogout(Object params, DCUniMPJSCallback callback);

    void sysGetCacheSize(Object params, DCUniMPJSCallback callback);

    void sysCleanCache(Object params, DCUniMPJSCallback callback);

    void sysVpnState(Object params, DCUniMPJSCallback callback);

    void sysVpnConnectOrDisconnect(Object params, DCUniMPJSCallback callback);

    void sysNavigateToMiniProgram(Object params, DCUniMPJSCallback callback);

    void getAllMessage(Object params, DCUniMPJSCallback callback);

    void getCurrentHost(Object params, DCUniMPJSCallback callback);

    void getHosts(Object params, DCUniMPJSCallback callback);

    /**
     * Nothing in the signature ties setHost to getCurrentHost or getHosts; any such link comes
     * only from the implementation.
     */
    void setHost(Object params, DCUniMPJSCallback callback);
}
