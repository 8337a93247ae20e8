/*
 * Wraps one private SharedPreferences file, named after the app_name string, for typed key-value
 * storage. initialize must run before any getter or setter, because every method uses the static
 * prefs field.
 */
package com.obvelin.tv.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvelin.tv.R;

public class CacheHelper {

    public static SharedPreferences prefs;

    public static void initialize(Application application) {
        prefs = application.getSharedPreferences(application.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);

    }

    public static void setLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value).apply();

    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value).apply();
    }


    /**
     * A missing key reads as an empty string.
     */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Returns the stored value, so a caller can save and use it in one expression.
     */
    public static String setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return value;
    }
}
