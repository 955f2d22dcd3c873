package com.garsadex.sdk.base;

public interface SFVersionListener {
    public void onVersionChanged(String oldVersion, String newVersion);
}
