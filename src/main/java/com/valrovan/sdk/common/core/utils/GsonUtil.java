/*
 * Wraps one shared Gson instance for writing objects as JSON text, and checks whether a string
 * holds a JSON object or array.
 */
package com.valrovan.sdk.common.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtil {
    private static final GsonUtil sInstance = new GsonUtil();
    private final Gson mGson = new Gson();

    public static GsonUtil getInstance() {
        return sInstance;
    }

    /**
     * True for the text of a JSON object or array.
     */
    public boolean isJsonString(String str) {
        try {
            JsonElement element = JsonParser.parseString(str);
            // A bare value such as 42 parses but is neither, so it gives false.
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            // Any exception thrown while parsing, such as one from malformed text, also gives
            // false.
            return false;
        }
    }

    /**
     * Default Gson settings leave null fields out.
     */
    public String toJsonString(Object obj) {
        return mGson.toJson(obj);
    }
}
