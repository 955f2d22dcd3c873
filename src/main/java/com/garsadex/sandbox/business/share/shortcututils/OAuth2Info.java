/*
 * Holds OAuth2 settings (an enable flag, a token URL and a nested post-data Bundle) and converts
 * them to and from an Android Bundle under the three key constants, so fromBundle reads back what
 * toBundle writes.
 */
package com.garsadex.sandbox.business.share.shortcututils;

import android.os.Bundle;

public class OAuth2Info {
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_TOKEN_URL = "token_url";
    public static final String KEY_H5_POST_DATA = "h5_oauth2_post_data";
    public boolean enable;
    public String tokenUrl;
    public Bundle postBundle;

    public OAuth2Info() {
        this.enable = false;
        this.tokenUrl = "";
        // Defaults describe a disabled state with an empty URL; Bundle.EMPTY is a shared,
        // immutable instance.
        this.postBundle = Bundle.EMPTY;
    }

    public OAuth2Info(boolean enable, String tokenUrl, Bundle postBundle) {
        this.enable = enable;
        this.tokenUrl = tokenUrl;
        this.postBundle = postBundle;
    }

    public static OAuth2Info fromBundle(Bundle b) {
        if (b == null) {
            // A null source gives null, not a default object, so callers must check.
            return null;
        }

        OAuth2Info info = new OAuth2Info();
        info.enable = b.getBoolean(KEY_ENABLE, false);
        info.tokenUrl = b.getString(KEY_TOKEN_URL, "");
        // No default here, so a missing entry leaves postBundle null rather than Bundle.EMPTY.
        info.postBundle = b.getBundle(KEY_H5_POST_DATA);
        return info;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ENABLE, enable);
        bundle.putBundle(KEY_H5_POST_DATA, postBundle);
        bundle.putString(KEY_TOKEN_URL, tokenUrl);
        return bundle;
    }

    @Override
    public String toString() {
        // postBundle is left out of this text.
        return "{enable: " + enable + "tokenUrl: " + tokenUrl + "}";
    }
}
