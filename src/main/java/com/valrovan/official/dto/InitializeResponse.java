/*
 * Holds the server's initialization reply: the BaseResponse fields plus a nested data block whose
 * public fields carry configuration such as feature switches, links, notices and contact text.
 */
package com.valrovan.official.dto;

public class InitializeResponse extends BaseResponse{

    public Data data;

    /**
     * Non-static inner class, so each Data instance belongs to an enclosing InitializeResponse.
     * Switches such as is_guest or is_email arrive as strings, not booleans, and each reader has
     * to interpret them.
     */
    public class Data {
        public String is_barrage;
        public String facebook_online;
        public String barrage_content;
        public String current_time;
        public String access_token;
        public String customer_url;
        public String bbs_url;
        public String qq;
        public String pos;
        public String google_online;
        public String user_url;
        public String reg_type;
        public String is_update;
        public String is_guest;
        public String phone;
        public String is_pay;
        public String weixin;
        public String bind_sec;
        public String name;
        public String protocal_version;
        /**
         * The only numeric field; everything else, including current_time, stays a string.
         */
        public int skin;
        public String is_autologin;
        public String is_autoreg;
        public String is_share;
        public String is_email;
        public String is_user;
        public String fusion_login_notice;
        public String is_bbs;
        public String is_customer;
        public String notice;
        public String login_sec;
        public String txt_weixin;
        public String protocal_url;
        public String txt_phone;
        public String is_float;
        public String txt_qq;
        public String is_login;
        public String is_log;
        public String pay_notice;
        public String is_bind;
        public String login_notice;
        public String is_red;
    }
}
