package com.valrovan.official.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    public static int getResourceIdByName(Context context, String resType, String name) {
        // Looks only in the app's own package and returns 0 when the name is not found.
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }

    public static int getColorByName(Context context, String name) {
        int color = getResourceIdByName(context, "color", name);
        // A missing color returns 0, the same value as fully transparent black.
        return color != 0 ? context.getResources().getColor(color) : 0;
    }

    public static String getStringByName(Context context, String name) {
        int s = getResourceIdByName(context, "string", name);
        // A missing string returns "".
        return s != 0 ? context.getResources().getString(s) : "";

    }

    public static int getDimenByName(Context context, String name) {
        int d = getResourceIdByName(context, "dimen", name);
        return d != 0 ? context.getResources().getDimensionPixelSize(d) : 0;
    }

    public static Drawable getDrawableByName(Context context, String name) {
        int integer = getResourceIdByName(context, "drawable", name);
        // A missing drawable returns null.
        return integer != 0 ? context.getResources().getDrawable(integer) : null;
    }

    public static int getIntegerByName(Context context, String name) {
        int integer = getResourceIdByName(context, "integer", name);
        return integer != 0 ? context.getResources().getInteger(integer) : 0;
    }

    public static boolean getBooleanByName(Context context, String name) {
        int b = getResourceIdByName(context, "bool", name);
        // A missing bool resource reads as false.
        return b != 0 && context.getResources().getBoolean(b);
    }

}
