package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.oaid.MiitHelper;

import java.io.File;
import java.util.UUID;

/**
 * The account layer's device helpers plus what the fusion layer adds to them.
 */
public class AndroidUtil extends com.valrovan.official.util.AndroidUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    /**
     * The server named by key ("fusion_sdk" or "valrovan_sdk") in the app's settings, as
     * host[:port]; "" when the setting is missing.
     */
    public static String getDomain(String key) {
        return ConfigWrapper.getInstance().get(key, "");
    }

    public static void getOaid(Context context, MiitHelper.AppIdsUpdater updater) {
        new MiitHelper(updater).getDeviceIds(context);
    }

    public static long getSecondTimestampTwo() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getAndroid_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's label.
     */
    public static String getApkName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The system's language tag, such as "en-US", whatever language the SDK shows.
     */
    public static String getDeviceLanguage(Context context) {
        return Resources.getSystem().getConfiguration().locale.toLanguageTag();
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getOverSeaUniqueID(Context context) {
        PreferencesHelper config = new PreferencesHelper(context, "deviceId");
        String id = config.getString("ln_oversea_uuid", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            config.setString("ln_oversea_uuid", id);
        }
        return id;
    }

    public static boolean isDeviceRooted() {
        String tags = android.os.Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
