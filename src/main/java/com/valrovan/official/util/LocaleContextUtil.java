/*
 * Applies the chosen app language to Contexts and to an Activity's layout and text direction. The
 * language is ValroVanContext.language when non-empty, otherwise FusionSdkContext.language, and
 * ResourcesUtil.selectLocale turns it into a Locale. wrap returns a context whose configuration
 * carries that locale, and it returns the base unchanged when no locale is selected.
 * applyLayoutDirectionIfSpecified sets RTL or LTR on the window's decor view and content view
 * based on the locale's language.
 */
package com.valrovan.official.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Locale;

public class LocaleContextUtil {

    /**
     * 配置Context，使用当前选定的语言环境
     *
     * @param base
     * @return
     */
    public static Context wrap(Context base) {
        // ValroVanContext.language wins whenever it is non-empty; null or empty falls back
        // to FusionSdkContext.language.
        Locale target = ResourcesUtil.selectLocale(TextUtils.isEmpty(ValroVanContext.language) ? FusionSdkContext.language : ValroVanContext.language);
        // selectLocale returned no locale, so the base context is returned untouched.
        if (target == null) {
            return base;
        }
        // Copies the configuration so that the N+ path does not mutate the base resources' own
        // Configuration object.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // On N and later, createConfigurationContext returns a separate context. Before N,
        // updateConfiguration changes the base resources in place, and the ContextWrapper around
        // base sees those changed resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(target);
            configuration.setLayoutDirection(target);
            return base.createConfigurationContext(configuration);
        }else {
            configuration.locale = target;
            configuration.setLayoutDirection(target);
            base.getResources().updateConfiguration(configuration, base.getResources().getDisplayMetrics());
            return new ContextWrapper(base);
        }
    }

    public static void applyLayoutDirectionIfSpecified(Activity activity) {
        String language = ValroVanContext.language;
        // As in wrap, an empty app language here also falls back.
        if (TextUtils.isEmpty(language)){
            language = FusionSdkContext.language;
        }
        // A null or empty language is passed to selectLocale as "". If selectLocale returns a null
        // locale, isRtl gives false, so the views are set to LTR.
        Locale  target =  ResourcesUtil.selectLocale(TextUtils.isEmpty(language)?"":language);
        boolean isRtl = isRtl(target);
        // 分别对Window的DecorView和R.id.content设置布局方向与文字方向
        View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        // Prefers a resource id named "content" from ResourcesUtil; 0 means it was not found, and
        // android.R.id.content is used instead.
        int ldId = ResourcesUtil.get().getId("content");
        View content = activity.findViewById(ldId == 0 ? android.R.id.content : ldId);
        if (decor != null) {
            decor.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            decor.setTextDirection(isRtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
        if (content != null) {
            content.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            content.setTextDirection(isRtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * 是否是RTL布局的语种，如阿拉伯、希伯来等
     *
     * @param locale
     * @return
     */
    private static boolean isRtl(Locale locale) {
        // A null locale counts as LTR. Both "he" and "iw" are listed because Java Locale has
        // reported Hebrew under the legacy "iw" code.
        String language = locale == null ? "" : locale.getLanguage();
        return "ar".equals(language)
                || "fa".equals(language)
                || "ur".equals(language)
                || "he".equals(language)
                || "iw".equals(language);
    }
}
