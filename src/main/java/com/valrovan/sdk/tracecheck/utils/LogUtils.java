/*
 * Writes to the Android log under one tag. i writes only while the debug flag is set, which starts
 * true, while w always writes.
 */
package com.valrovan.sdk.tracecheck.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LNTraceCheck";
    private static boolean sDebug = true;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
