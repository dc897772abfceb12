/*
 * Decides whether the new UI variant applies. A boolean resource must enable it, and the current
 * language's primary subtag must appear in a string-array resource of supported languages.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.logic.LanguageManger;

import java.util.Locale;

public class UiRouteManager {

    public static boolean shouldUseNewUI(Context context) {
        // Language comes from LanguageManger, falling back to the device locale when it is blank.
        String lang = normalize(context, LanguageManger.getInstance().getLanguage(context));
        if (!ResourcesUtil.get().getBool("ln_ovs_ui_new_enabled")) {
            return false;
        }
        if (lang.isEmpty()) {
            return false;
        }
        String[] supported = ResourcesUtil.get()
                .getStringArray("ln_ovs_ui_new_supported_langs");
        if (supported == null) {
            return false;
        }
        for (String item : supported) {
            // Entries are trimmed and lower-cased but not split, so an entry such as "zh-TW" never
            // matches the normalized "zh".
            if (item != null && item.trim().toLowerCase().equals(lang)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(Context context, String language) {
        if (language == null || language.trim().isEmpty()) {
            Locale locale = context != null ? context.getResources().getConfiguration().locale : null;
            language = locale != null ? locale.getLanguage() : "";
        }
        // Reduces a tag to its primary subtag: "zh_TW" becomes "zh-tw" and then "zh". A separator
        // at index 0 leaves the string whole.
        String lowerCase = language.trim().toLowerCase().replace('_', '-');
        int separator = lowerCase.indexOf('-');
        return separator > 0 ? lowerCase.substring(0, separator) : lowerCase;
    }
}
