/*
 * Names the screen an action was started from and converts it to and from a string extra. toExtra
 * writes the lowercase constant name, and fromExtra trims and uppercases before matching, so the
 * two round-trip; empty or unrecognized input reads back as UNKNOWN.
 */
package com.valrovan.official.common;

public enum  SourceType {
    LOGIN_MAIN_NEW,          // 登入頁
    ACCOUNT_REGISTER,
    EMAIL_REGISTER,
    FORGET_PASSWORD,
    UNKNOWN;                 // 其他未知入口

    // 轉成 extra 字串
    public static String toExtra(SourceType type) {
        // Null gives uppercase "UNKNOWN" rather than lowercase, which fromExtra still accepts
        // because it uppercases.
        if (type == null) return UNKNOWN.name();
        return type.name().toLowerCase();
    }

    // 從字串轉回 enum
    public static SourceType fromExtra(String value) {
        if (value == null || value.isEmpty()) return UNKNOWN;
        // Trim before uppercasing, so " email_register " becomes EMAIL_REGISTER.
        String normalized = value.trim().toUpperCase();
        try {
            return SourceType.valueOf(normalized);
        } catch (IllegalArgumentException e) {
            // 容錯：大小寫兼容，未知就回 UNKNOWN
            if ("login_main_new".equalsIgnoreCase(value)) return LOGIN_MAIN_NEW;
            if ("account_register".equalsIgnoreCase(value)) return ACCOUNT_REGISTER;
            if ("email_register".equalsIgnoreCase(value)) return EMAIL_REGISTER;
            if ("forget_password".equalsIgnoreCase(value)) return FORGET_PASSWORD;
            return UNKNOWN;
        }
    }
}
