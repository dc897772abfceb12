/*
 * Reports screen size, density, refresh rate and a px-to-dp conversion through static helpers that
 * each take a Context. A null Context yields fixed fallbacks: a 0×0 size, an empty DisplayMetrics,
 * 60 Hz or 0. getScreenSize tries WindowMetrics first, then the Display call suited to the API
 * level, and then DisplayMetrics if either dimension is still zero; the width and height helpers
 * call it. The density helpers read the application Resources' DisplayMetrics.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

/**
 * Android屏幕工具类。
 *
 */
public class ScreenUtil {
    /**
     * 私有构造函数，防止实例化
     */
    private ScreenUtil() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("不能实例化工具类");
    }

    /**
     * These flags are evaluated once, at class load, from the running device's SDK level.
     */
    private static final boolean IS_AT_LEAST_API_30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    private static final boolean IS_AT_LEAST_API_17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    private static final boolean IS_AT_LEAST_API_13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;

    /**
     * 获取屏幕尺寸
     * 包含异常处理和兼容性处理
     * @param context 上下文
     * @return 屏幕尺寸
     */
    public static Point getScreenSize(Context context) {
        if (context == null) {
            return new Point(0, 0);
        }
        
        Point point = new Point();
        Context appContext = context.getApplicationContext();
        
        // 优先使用新API（Android 11+）
        if (IS_AT_LEAST_API_30) {
            // Only SecurityException and NoSuchMethodError are caught; either one, or a null
            // WindowManager, falls through to the older path.
            try {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    // WindowMetrics bounds cover the whole window, including the areas under the
                    // system bars.
                    WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                    point.x = windowMetrics.getBounds().width();
                    point.y = windowMetrics.getBounds().height();
                    return point;
                }
            } catch (SecurityException e) {
                // 权限不足，使用备用方案
            } catch (NoSuchMethodError e) {
                // 方法不存在，使用备用方案
            }
        }
        
        // 兼容旧版本API
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            
            if (IS_AT_LEAST_API_17) {
                // Android 4.2+ 使用 getRealSize
                display.getRealSize(point);
            } else if (IS_AT_LEAST_API_13) {
                // Android 3.2+ 使用 getSize
                display.getSize(point);
            } else {
                // Android 3.2 以下，使用过时方法
                point.x = display.getWidth();
                point.y = display.getHeight();
            }
        }
        
        // 最后的备用方案：使用DisplayMetrics
        if (point.x == 0 || point.y == 0) {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            point.x = metrics.widthPixels;
            point.y = metrics.heightPixels;
        }
        
        return point;
    }

    /**
     * 获取屏幕宽度
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /**
     * 获取屏幕高度
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * 获取DisplayMetrics
     * @param context 上下文
     * @return DisplayMetrics对象
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return new DisplayMetrics();
        }
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }


    /**
     * 获得屏幕的dpi
     *
     * @return 屏幕的dpi
     */
    public static int getScreenDensityDpi(Context context) {
        return getDisplayMetrics(context).densityDpi;
    }

    /**
     * 获得屏幕的density
     *
     * @return 屏幕的density
     */
    public static float getScreenDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * 获取屏幕刷新率
     * @param context 上下文
     * @return 刷新率
     */
    public static float getRefreshRate(Context context) {
        if (context == null) {
            return 60.0f;
        }
        
        Context appContext = context.getApplicationContext();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Returns the default display's current refresh rate; 60 is used only when no context
            // or WindowManager is available.
            return wm.getDefaultDisplay().getRefreshRate();
        }
        
        return 60.0f; // 默认60Hz
    }

    /**
     * 将像素值换算为dp值
     * @param context 上下文
     * @param maxValue 像素值
     * @return dp值
     */
    public static int getSmallestWidth(Context context, int maxValue) {
        if (context == null) {
            return 0;
        }
        
        // Example: 1080 px at 480 dpi gives a factor of 3.0 and returns 360; at 420 dpi the factor
        // is 2.625, giving 411.43, which is truncated to 411.
        int densityDpi = getScreenDensityDpi(context);
        // 160dpi为基准密度
        float densityFactor = densityDpi / 160f;
        return (int) (maxValue / densityFactor);
    }


}
