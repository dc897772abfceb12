package com.valrovan.sdk.jsbridge.filechoose;

import android.content.Context;

public class Configs {

    /**
     * The FileProvider authority, the same one ShareUtil uses.
     */
    public static String getFileProvider(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
