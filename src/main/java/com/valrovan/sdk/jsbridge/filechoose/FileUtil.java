package com.valrovan.sdk.jsbridge.filechoose;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * Camera captures go to the external cache, under "images", beside ShareUtil's downloads, so
     * one external-cache entry of the FileProvider's paths covers both.
     */
    public static String getImageCachePath(Context context) {
        return new File(context.getExternalCacheDir(), "images").getAbsolutePath();
    }
}
