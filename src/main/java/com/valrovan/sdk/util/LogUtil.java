/*
 * Sends SDK logging to the common core logger with a category prefix on the message. Info passes
 * messages through unchanged, and LogUtil.i is a shortcut to it. Network prefixes "[network] ".
 * Data prefixes "[data] ", logs at debug level and writes nothing while the static DEBUG flag is
 * false, its starting value.
 */
package com.valrovan.sdk.util;

import java.util.Map;

/**
 * Logs by category: Info (the SDK's steps), Network (transfers) and Data (payloads, written only
 * when Data.DEBUG is on).
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Info.i(tag, msg);
    }

    public static class Info {
        public static void i(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.i(tag, msg);
        }

        public static void w(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.w(tag, msg);
        }

        public static void e(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.e(tag, msg);
        }
    }

    public static class Network {
        public static void i(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.i(tag, "[network] " + msg);
        }

        public static void e(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.e(tag, "[network] " + msg);
        }
    }

    public static class Data {
        /**
         * Public and static, so one assignment from anywhere turns payload logging on or off for
         * every caller.
         */
        public static boolean DEBUG = false;

        public static void i(String tag, String msg) {
            if (DEBUG) {
                com.valrovan.sdk.common.core.utils.LogUtil.d(tag, "[data] " + msg);
            }
        }

        /**
         * The map is printed through its toString, so title "params" with {a=1} gives "[data]
         * params {a=1}"; the string is built only while DEBUG is on.
         */
        public static void iMap(String tag, String title, Map<String, String> map) {
            if (DEBUG) {
                com.valrovan.sdk.common.core.utils.LogUtil.d(tag, "[data] " + title + " " + map);
            }
        }
    }
}
