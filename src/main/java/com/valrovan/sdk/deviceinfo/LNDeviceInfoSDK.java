/*
 * Logs one info line of device facts when the application is created, and one line of screen facts
 * each time an activity is created. Both are gated by a static switch that starts false, so
 * setLogOn(true) must come before these hooks for anything to appear. Calls made earlier are not
 * replayed.
 */
package com.valrovan.sdk.deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.valrovan.sdk.util.ScreenUtil;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Logs the device's facts (model, OS, ABI, locale, memory, screen) at application and activity
 * start while logging is on.
 */
public class LNDeviceInfoSDK {

    private static final String TAG = "LNDeviceInfoSDK";
    private static boolean sLogOn;

    public static void setLogOn(boolean logOn) {
        sLogOn = logOn;
    }

    public static void onApplicationCreate(Context context) {
        if (!sLogOn) {
            return;
        }
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mem);
        // Memory figures are bytes shifted right by 20 bits, which gives whole MiB rounded down;
        // for example, 3,221,225,472 >> 20 = 3072. The ABI shown is the first entry of
        // SUPPORTED_ABIS, the device's preferred one.
        Log.i(TAG, "device: " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL
                + ", android " + Build.VERSION.RELEASE + " (api " + Build.VERSION.SDK_INT + ")"
                + ", abi " + Build.SUPPORTED_ABIS[0]
                + ", locale " + Locale.getDefault() + ", timezone " + TimeZone.getDefault().getID()
                + ", memory " + (mem.availMem >> 20) + "/" + (mem.totalMem >> 20) + " MB"
                + (mem.lowMemory ? " (low)" : ""));
    }

    public static void onActivityCreate(Activity activity) {
        if (!sLogOn) {
            return;
        }
        Point size = ScreenUtil.getScreenSize(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Orientation is logged as the raw Configuration int: 1 for portrait, 2 for landscape.
        Log.i(TAG, "screen: " + size.x + "x" + size.y + " px, density " + dm.density + " (" + dm.densityDpi + " dpi)"
                + ", refresh " + ScreenUtil.getRefreshRate(activity) + " Hz"
                + ", orientation " + activity.getResources().getConfiguration().orientation);
    }
}
