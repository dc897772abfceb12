/*
 * Reads come from the SharedPreferences cache and fall back to the caller's default. Each write or
 * removal builds a one-change editor, and commit blocks the calling thread until the disk write
 * ends.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One SharedPreferences file, private to the app. The setters commit at once and report whether
 * the write succeeded.
 */
public class PreferencesHelper {
    private final SharedPreferences mPreferences;

    public PreferencesHelper(Context context, String fileName) {
        // Helpers built with the same file name share one underlying file and its cache.
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Do not modify the returned map; change values through the setters.
     */
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public boolean removeKey(String key) {
        return mPreferences.edit().remove(key).commit();
    }
}
