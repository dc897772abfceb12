package com.valrovan.sdk.util;

import java.io.File;

public class FileUtils {

    /**
     * Makes the folders above the file at filePath; true when they exist afterwards.
     */
    public static boolean makeDirs(String filePath) {
        File folder = new File(filePath).getParentFile();
        return folder == null || folder.isDirectory() || folder.mkdirs();
    }
}
