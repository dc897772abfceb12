/*
 * Loads settings from two asset property files into one shared table and reads them back by key.
 * init must run before get can return file values; until then every lookup yields its default.
 */
package com.valrovan.sdk.common.core.base.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings: the asset files channel.properties and ln_version.properties, loaded by init.
 */
public class ConfigWrapper {
    /**
     * Both files load in this order into the same table, so a key in ln_version.properties
     * replaces the same key from channel.properties.
     */
    private static final String[] FILES = {"channel.properties", "ln_version.properties"};
    private static final ConfigWrapper sInstance = new ConfigWrapper();
    private final Properties mProperties = new Properties();

    public static ConfigWrapper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        for (String file : FILES) {
            // A missing or unreadable file is printed and skipped, and the next file still loads.
            try (InputStream in = context.getAssets().open(file)) {
                mProperties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns defValue when neither file defined the key.
     */
    public String get(String key, String defValue) {
        return mProperties.getProperty(key, defValue);
    }
}
