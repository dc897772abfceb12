/*
 * Resolves resource IDs by name within the host application's package and applies the SDK's chosen
 * language to that application's resources. A shared instance is created lazily by get(); its
 * constructor takes the Application from ValroVanContext.context, or by reflection when that is
 * null, caches the package name and Resources, then calls setupLocale once. Every lookup goes
 * through Resources.getIdentifier, which returns 0 for an unknown name, and a context or language
 * set after the first get() is not picked up unless setupLocale is called again.
 */
package com.valrovan.official.util;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Locale;

/**
 * 获取资源ID
 *
 */
public class ResourcesUtil {
    private static ResourcesUtil resourcesUtil;
    private String mPackageName;
    private Resources mResources;

    /**
     * Created on the first call and reused afterwards, so the package name and Resources stay
     * fixed from then on.
     */
    public static ResourcesUtil get() {
        if (resourcesUtil == null) {
            resourcesUtil = new ResourcesUtil();
        }
        return resourcesUtil;
    }

    /**
     * If no context can be found, the NullPointerException is printed and swallowed, and
     * mPackageName and mResources stay null.
     */
    public ResourcesUtil() {
        try {
            if (ValroVanContext.context == null) {
                ValroVanContext.context = getApplicationByReflection();
            }
            mPackageName = ValroVanContext.context.getPackageName();
            mResources = ValroVanContext.context.getResources();
            setupLocale();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 反射方式获取application
     */
    public static Application getApplicationByReflection() {
        try {
            // currentApplication is a static method, so it is invoked with a null receiver; any
            // failure is printed and null is returned.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析语言
     */
    public void setupLocale() {
        // ValroVanContext.language wins over FusionSdkContext.language. When both are empty, the
        // configuration is left unchanged.
        String language = TextUtils.isEmpty(ValroVanContext.language) ? FusionSdkContext.language : ValroVanContext.language;
        if (!TextUtils.isEmpty(language)) {
            Locale locale = selectLocale(language);
            // The configuration is changed in place and then pushed back with updateConfiguration,
            // so later lookups through mResources use the new locale.
            Configuration config = mResources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            config.setLayoutDirection(locale);
            mResources.updateConfiguration(config, mResources.getDisplayMetrics());
        }
    }

    public int getId(String id) {
        return mResources.getIdentifier(id, "id", mPackageName);
    }

    public int getLayout(String layout) {
        return mResources.getIdentifier(layout, "layout", mPackageName);
    }

    public int getDrawable(String drawable) {
        return mResources.getIdentifier(drawable, "drawable", mPackageName);
    }

    public int getDimen(String dimen) {
        return mResources.getIdentifier(dimen, "dimen", mPackageName);
    }

    public int getAnim(String anim) {
        return mResources.getIdentifier(anim, "anim", mPackageName);
    }

    public int getString(String string) {
        return mResources.getIdentifier(string, "string", mPackageName);
    }

    public int getColor(String color) {
        return mResources.getIdentifier(color, "color", mPackageName);
    }

    public int getStyle(String style) {
        return mResources.getIdentifier(style, "style", mPackageName);
    }

    public int getRaw(String raw) {
        return mResources.getIdentifier(raw, "raw", mPackageName);
    }

    public int getXml(String xml) {
        return mResources.getIdentifier(xml, "xml", mPackageName);
    }

    /**
     * A missing bool resource yields false instead of throwing.
     */
    public boolean getBool(String boo) {
        int resId = mResources.getIdentifier(boo, "bool", mPackageName);
        return resId != 0 && mResources.getBoolean(resId);
    }

    /**
     * A missing array resource yields an empty array.
     */
    public String[] getStringArray(String strArray) {
        int resId = mResources.getIdentifier(strArray, "array", mPackageName);
        return resId != 0 ? mResources.getStringArray(resId) : new String[0];
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Maps an SDK language code to a Locale. Empty gives the device default, and zh, tw and en map
     * to fixed locales. Any other value is split at the first hyphen into language and country,
     * dropping a leading r as in Android resource qualifiers: pt-rBR gives pt and BR, fr-CA gives
     * fr and CA, and es gives es with an empty country.
     */
    public static Locale selectLocale(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return Locale.getDefault();
        } else if ("zh".equals(lang)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("tw".equals(lang)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(lang)) {
            return Locale.ENGLISH;
        } else {
            String language;
            String country;
            int index = lang.indexOf("-");
            // Requiring index > 0 means a hyphen at the very start is not a separator, and the
            // whole string becomes the language.
            if (index > 0) {
                language = lang.substring(0, index);
                country = lang.substring(index + 1);
                if (country.charAt(0) == 'r') {
                    country = country.substring(1);
                }
            } else {
                language = lang;
                country = "";
            }
            return new Locale(language, country);
        }
    }
}
