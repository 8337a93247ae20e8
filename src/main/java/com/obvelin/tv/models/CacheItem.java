package com.obvelin.tv.models;

/**
 * One cached response: the raw JSON stored under a cache key.
 */
public class CacheItem {
    public String value;

    public CacheItem(String value) {
        this.value = value;
    }
}
