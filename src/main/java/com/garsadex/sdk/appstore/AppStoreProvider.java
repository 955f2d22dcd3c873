/*
 * Subclasses SFFileProvider without adding or overriding anything.
 */
package com.garsadex.sdk.appstore;

public class AppStoreProvider extends SFFileProvider {
}
