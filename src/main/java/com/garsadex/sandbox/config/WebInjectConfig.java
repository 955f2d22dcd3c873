package com.garsadex.sandbox.config;

import com.garsadex.sdk.utils.UrlUtils;

public class WebInjectConfig extends BaseConfig {
    /**
     * Empty, not null, until setSDPAuthUrl is called.
     */
    public String mSDPAuthUrl = "";

    public String mSDPAuthHost = "";

    public WebInjectConfig(boolean enabled) {
        super(enabled);
    }

    public String getSDPAuthHost() {
        return mSDPAuthHost;
    }

    public String getSDPAuthUrl() {
        return mSDPAuthUrl;
    }

    /**
     * Set the URL only through here so that mSDPAuthHost always matches it.
     */
    public void setSDPAuthUrl(String sdpAuthUrl) {
        mSDPAuthUrl = sdpAuthUrl;
        mSDPAuthHost = UrlUtils.getHost(mSDPAuthUrl);
    }

}
