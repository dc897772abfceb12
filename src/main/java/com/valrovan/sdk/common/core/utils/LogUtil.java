/*
 * Wraps android.util.Log at four levels. The one-argument forms of i, w and e log under the fixed
 * TAG, while d always needs a tag.
 */
package com.valrovan.sdk.common.core.utils;

import android.util.Log;

/**
 * Writes to logcat. The other log classes of the SDK write through this one.
 */
public class LogUtil {
    private static final String TAG = "ValroVanSdk";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
