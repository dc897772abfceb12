package com.valrovan.sdk.common.core.utils;

public class Base64CoderUtil {

    /**
     * Hands its argument back unchanged: the strings passed here stay as written.
     */
    public static String decodeString2(String str) {
        return str;
    }
}
