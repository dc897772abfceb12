package com.valrovan.sdk.common.applog.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The event module's settings, as the activate reply gives them. Key 16 is the report switch:
 * status 1 opens event reports.
 */
public class ConfigWrapper {
    private static final int EVENT_REPORT = 16;
    private static final ConfigWrapper sInstance = new ConfigWrapper();
    private final Map<Integer, Object> mValues = new ConcurrentHashMap<>();

    public static ConfigWrapper getInstance() {
        return sInstance;
    }

    public void put(int key, Object value) {
        mValues.put(key, value);
    }

    public boolean isOpenEventReport() {
        return Integer.valueOf(1).equals(mValues.get(EVENT_REPORT));
    }
}
