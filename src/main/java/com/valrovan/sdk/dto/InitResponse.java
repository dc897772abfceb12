package com.valrovan.sdk.dto;

/**
 * The reply of /sdk/app/initialize. Flags are "1" (on) or "0"; alive is the online report interval
 * in seconds.
 */
public class InitResponse {
    public int ret;
    public String msg;
    public Data data;

    public static class Data {
        public String access_token;
        public String login_notice;
        public String pay_notice;
        public String is_open_login;
        public String is_open_pay;
        public String alive;
        public String vertify_key;
        public String is_vertify;
        public String h5_url;
        public String is_mail;
        public String protocal_version;
        public String protocal_url;
        public String is_all_log;
        public String is_update;
        public String is_anti_addiction;
        public String is_silent_login;
        public String is_sdk_log;
        public String is_sdk_firebase_report;
        public String is_sdk_afpay_report;
    }
}
