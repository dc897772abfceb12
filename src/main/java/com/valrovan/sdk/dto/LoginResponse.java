/*
 * Holds the login reply. data has union_uid, login_token, account, fu_uid and ouid, the ip_area,
 * ip_info and ip_iso texts, and four int fields.
 */
package com.valrovan.sdk.dto;

public class LoginResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String union_uid;
        private String login_token;
        private String account;
        private String ip_area;
        private String ip_info;
        private String ip_iso;
        private String fu_uid;
        private String ouid;
        /**
         * is_refund_popup, app_type, is_new_user and reg_time are ints that read 0 when unset, so
         * a 0 cannot be told apart from a missing value.
         */
        private int is_refund_popup;
        private int app_type;
        private int is_new_user;
        private int reg_time;

        public String getUnion_uid() { return union_uid; }
        public String getLogin_token() { return login_token; }
        public String getAccount() { return account; }
        public String getIp_area() { return ip_area; }
        public String getIp_info() { return ip_info; }
        public String getIp_iso() { return ip_iso; }
        public String getFu_uid() { return fu_uid; }
        public String getOuid() { return ouid; }
        public int getIs_refund_popup() { return is_refund_popup; }
        public int getApp_type() { return app_type; }
        public int getIs_new_user() { return is_new_user; }
        public int getReg_time() { return reg_time; }
    }
}
