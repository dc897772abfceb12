/*
 * Looks up resources in the calling app's own package by type and name through getIdentifier, then
 * reads the value. Each typed getter returns a fixed default when the name is not found: 0 for
 * color, dimen and integer, "" for string, null for drawable and false for bool.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    /**
     * Returns 0 when no resource of that type and name exists in the app's package.
     */
    public static int getResourceIdByName(Context context, String resType, String name) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public static int getColorByName(Context context, String name) {
        int resId = getResourceIdByName(context, "color", name);
        // Uses the theme-less getColor(int), so theme attributes in the color are not resolved.
        return resId != 0 ? context.getResources().getColor(resId) : 0;
    }

    public static String getStringByName(Context context, String name) {
        int resId = getResourceIdByName(context, "string", name);
        return resId != 0 ? context.getResources().getString(resId) : "";

    }

    public static int getDimenByName(Context context, String name) {
        int resId = getResourceIdByName(context, "dimen", name);
        // Returns the dimension converted to whole pixels.
        return resId != 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static Drawable getDrawableByName(Context context, String name) {
        int resId = getResourceIdByName(context, "drawable", name);
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    public static int getIntegerByName(Context context, String name) {
        int resId = getResourceIdByName(context, "integer", name);
        return resId != 0 ? context.getResources().getInteger(resId) : 0;
    }

    public static boolean getBooleanByName(Context context, String name) {
        int resId = getResourceIdByName(context, "bool", name);
        // && short-circuits, so getBoolean is only called for a resource that exists.
        return resId != 0 && context.getResources().getBoolean(resId);
    }

}
