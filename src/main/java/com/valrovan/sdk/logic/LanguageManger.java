/*
 * Keeps the SDK language both in FusionSdkContext.language and in the "config" preferences file.
 * getLanguage returns the first non-empty of: the stored preference, the in-memory value, and the
 * "ln_lang" config entry, falling back to an empty string.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;

/**
 * 语言管理器
 */
public class LanguageManger {
    private static final String TAG = "LanguageManger";
    public static final String CONFIG_FILE = "config";
    private static final String KEY_LANGUAGE = "language";

    private static volatile LanguageManger INSTANCE;

    public static LanguageManger getInstance() {
        if (INSTANCE == null) {
            synchronized (LanguageManger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LanguageManger();
                }
            }
        }
        return INSTANCE;
    }

    private LanguageManger() {

    }


    /**
     * Updates the in-memory value and persists it, so later getLanguage calls, even in a new
     * process, return it first.
     */
    public void setLanguage(Context context, String language) {
        FusionSdkContext.language = language;
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, CONFIG_FILE);
        preferencesHelper.setString(KEY_LANGUAGE, language);
        LogUtil.d("LanguageManger", "setLanguage: " + language);

    }

    public String getLanguage(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, CONFIG_FILE);
        String language = preferencesHelper.getString(KEY_LANGUAGE, "");
        // Example: nothing stored and FusionSdkContext.language "en" gives "en". If both are
        // empty, the "ln_lang" config value is used, or "" when that is missing too.
        if (TextUtils.isEmpty(language)) {
            language = FusionSdkContext.language;
        }
        if (TextUtils.isEmpty(language)) {
            language = ConfigWrapper.getInstance().get("ln_lang", "");
        }
        LogUtil.d("LanguageManger", "getLanguage: " + language);
        return language;
    }
}
