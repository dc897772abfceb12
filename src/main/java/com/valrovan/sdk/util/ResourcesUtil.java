/*
 * Looks up resource ids by name and type in the host app's package, and applies the SDK's chosen
 * language to that package's Resources. A lazily created shared instance is built from
 * FusionSdkContext.initContext or from a given Context. Construction captures the package name and
 * Resources, then calls setupLocale, which maps the stored language through selectLocale and
 * rewrites the Resources configuration. Every lookup returns whatever getIdentifier gives, which
 * is 0 when no resource of that name and type exists.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.utils.Base64CoderUtil;
import com.valrovan.sdk.logic.LanguageManger;

import java.util.Locale;

/**
 * Android SDK获取R文件工具类。
 */

public class ResourcesUtil {

    private static final String TAG = "ResourcesUtil";
    private String mPackageName;
    private Resources mResources;
    private static ResourcesUtil resourcesUtil;

    /**
     * The first call of either get method creates the instance. get() requires
     * FusionSdkContext.initContext to be set, and get(Context) ignores its argument once an
     * instance exists.
     */
    public static ResourcesUtil get() {

        if (resourcesUtil == null ) {
            resourcesUtil = new ResourcesUtil();
        }
        return resourcesUtil;
    }

    public static ResourcesUtil get(Context context) {

        if (resourcesUtil == null ) {
            resourcesUtil = new ResourcesUtil(context);
        }
        return resourcesUtil;
    }

    public ResourcesUtil() {
        mPackageName = FusionSdkContext.initContext.getPackageName();
        mResources = FusionSdkContext.initContext.getResources();
        setupLocale(FusionSdkContext.initContext);
    }

    public ResourcesUtil(Context context) {
        mPackageName = context.getPackageName();
        mResources = context.getResources();
        setupLocale(context);
    }

    public void setupLocale(Context context) {
       // The language string comes from LanguageManger for this context.
       String language = LanguageManger.getInstance().getLanguage(context);

        com.valrovan.sdk.common.core.utils.LogUtil.i(TAG, "setupLocale " + language);

        // An empty language leaves the configuration untouched, so the empty-string branch of
        // selectLocale is never reached from here.
        if (!TextUtils.isEmpty(language)) {
            Configuration configuration = mResources.getConfiguration();
            configuration.locale = selectLocale(language);
            // Updates the shared Resources object in place, so every later lookup through it uses
            // the new locale.
            mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
        }
    }


    public int getId(String memberName) {
        return mResources.getIdentifier(memberName, "id", mPackageName);
    }

    public int getLayout(String memberName) {
        return mResources.getIdentifier(memberName, "layout", mPackageName);
    }

    public int getDrawable(String memberName) {
        return mResources.getIdentifier(memberName, "drawable", mPackageName);
    }

    public int getStyleable(String memberName) {
        return mResources.getIdentifier(memberName, "styleable", mPackageName);
    }

    public int getDimen(String memberName) {
        return mResources.getIdentifier(memberName, "dimen", mPackageName);
    }

    public int getAnim(String memberName) {
        return mResources.getIdentifier(memberName, "anim", mPackageName);
    }

    public int getString(String memberName) {
        return mResources.getIdentifier(memberName, "string", mPackageName);
    }

    public int getColor(String memberName) {
        return mResources.getIdentifier(memberName, "color", mPackageName);
    }

    public int getStyle(String memberName) {
        return mResources.getIdentifier(memberName, "style", mPackageName);
    }

    public int getRaw(String memberName) {
        return mResources.getIdentifier(memberName, "raw", mPackageName);
    }

    public int getXml(String memberName) {
        return mResources.getIdentifier(memberName, "xml", mPackageName);
    }

    public Resources getResources() {
        return mResources;
    }

    public static Locale selectLocale(String language) {
        // An empty language chooses a locale from the build channel and the device default.
        if (("").equals(language)) {
            // The channel is compared with a constant decoded by Base64CoderUtil and with
            // "google"; other channels keep the device locale.
            if (Base64CoderUtil.decodeString2("YUhkc1pXNXBkUT09").equals(FusionSdkContext.channel) || "google".equals(FusionSdkContext.channel)) {
                String loc = Locale.getDefault().toString();
                // Compares prefixes of Locale strings "zh_CN" and "zh_TW": a default of "zh_TW" is
                // kept, while "zh_HK" or "fr_FR" falls back to English.
                if(loc.startsWith(Locale.SIMPLIFIED_CHINESE.toString()) || loc.startsWith(Locale.TRADITIONAL_CHINESE.toString())) {
                    com.valrovan.sdk.common.core.utils.LogUtil.i("Language", "return " + Locale.getDefault());
                    return Locale.getDefault();
                } else {
                    com.valrovan.sdk.common.core.utils.LogUtil.i("Language", "return " + Locale.ENGLISH);
                    return Locale.ENGLISH;
                }
            } else {
                return Locale.getDefault();
            }
        } else {
            // The codes "zh", "tw" and "en" map to fixed locales; any other code is parsed below.
            if ("zh".equals(language)) {
                return Locale.SIMPLIFIED_CHINESE;
            }else if ("tw".equals(language)) {
            	
            	return Locale.TRADITIONAL_CHINESE;
            } else if ("en".equals(language)) {
                return Locale.ENGLISH;
            }else{
                
                String country = "";
                // For example, "pt-rBR" splits at index 2 into "pt" and "rBR", the leading 'r' is
                // dropped, and Locale("pt", "BR") is returned.
                int i = language.indexOf("-");
                // Requires the hyphen after at least one character; with no hyphen, the whole
                // string becomes the language and the country stays empty.
                if (i > 0) {
                    country = language.substring(i + 1);
                    if (country.charAt(0) == 'r') {
                        country = country.substring(1);
                    }
                    language = language.substring(0, i);
                }
                return new Locale(language, country);
            }
        }
    }
}
