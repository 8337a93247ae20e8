package com.obvelin.tv.enums;

/**
 * How ApiHelper.LoadData treats the response cache. Only ONLY_CACHE hands cached data to the
 * listener before the web request; CACHE_AND_STORE_WEB skips a web result equal to the cache.
 */
public enum LoadMode {
    ONLY_CACHE,
    ONLY_WEB,
    CACHE_AND_STORE_WEB
}
