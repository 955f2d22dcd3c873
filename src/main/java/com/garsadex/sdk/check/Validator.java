/*
 * Checks a JSON string by passing it to a Fetcher; it is valid only when a non-null result reports
 * itself valid, and any exception counts as invalid.
 */
package com.garsadex.sdk.check;

import com.garsadex.fetch.FetchResult;
import com.garsadex.fetch.Fetcher;

public class Validator {

    public static boolean isValid(String json) {
        FetchResult res = null;
        try {
            res = new Fetcher().fetch(json);
        } catch (Exception e) {
            return false;
        }
        if (res == null) {
            return false;
        }
        if (!res.isValid()) {
            return false;
        }
        return true;
    }
}
