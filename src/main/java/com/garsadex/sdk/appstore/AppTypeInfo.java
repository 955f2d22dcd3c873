/*
 * Immutable pair of an ssoId string and an integer type, set once when constructed.
 */
package com.garsadex.sdk.appstore;

public final class AppTypeInfo {
    public final String ssoId;
    public final int type;

    public AppTypeInfo(String ssoId, int type) {
        this.ssoId = ssoId;
        this.type = type;
    }
}
