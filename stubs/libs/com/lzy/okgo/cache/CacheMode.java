/* Stand-in for OkGo's CacheMode (com.lzy.okgo, not served): only NO_CACHE is used, so nothing is cached. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
