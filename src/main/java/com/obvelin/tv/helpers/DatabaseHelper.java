package com.obvelin.tv.helpers;

import android.app.Activity;

import com.obvelin.tv.models.CacheItem;
import com.obvelin.tv.utils.Utils;

/**
 * Response cache. Entries live in the CacheHelper preferences under the cache key itself, so the
 * places that empty an entry with CacheHelper.setString(key, "") (swipe-to-refresh, push code -3)
 * clear what is read here.
 */
public class DatabaseHelper {

    /**
     * Returns null when nothing, or only an empty string, is stored under the key.
     */
    public static CacheItem getFromCache(Activity activity, String key) {
        String value = CacheHelper.getString(key);
        if (!Utils.exists(value))
            return null;
        return new CacheItem(value);
    }

    public static void setCache(Activity activity, String key, String rawJson) {
        CacheHelper.setString(key, rawJson);
    }
}
