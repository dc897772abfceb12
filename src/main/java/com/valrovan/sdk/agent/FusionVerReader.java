package com.valrovan.sdk.agent;

import android.content.Context;
import android.text.TextUtils;

import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * Reads ln_fusion_ver from the APK's zip comment ("ln_fusion_ver=..." lines), which a repackaging
 * tool can write without touching the assets.
 */
public class FusionVerReader {

    public static String getFusionVerFromComment(Context context, String defaultVer) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            if (comment != null) {
                Properties properties = new Properties();
                properties.load(new StringReader(comment));
                String ver = properties.getProperty("ln_fusion_ver");
                if (!TextUtils.isEmpty(ver)) {
                    return ver.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVer;
    }
}
