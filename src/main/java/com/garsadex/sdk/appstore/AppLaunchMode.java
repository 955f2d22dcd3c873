/*
 * Defines two launch modes for an app: NORMAL and SSO_RECORDING.
 */
package com.garsadex.sdk.appstore;

public enum AppLaunchMode
{
    NORMAL,
    SSO_RECORDING,
}
