/*
 * Turns the raw string fields of an InitializeResponse into typed settings for the SDK. Flags
 * count as on only when the server sends exactly "1". Numbers are parsed from strings, and a
 * five-character is_red string is split into one reminder flag per position. The server time in
 * seconds becomes a Calendar. parse is the single entry point and builds a new object on each
 * call, so instances share no state.
 */
package com.valrovan.official.vo;

import com.valrovan.official.dto.InitializeResponse;

import java.util.Calendar;

public class InitialResult {

    public static final String ACCOUNT_REG = "1";
    public static final String EMAIL_REG = "2";
    public static final String MOBILE_REG = "3";

    public String access_token;
    public boolean is_barrage;
    public boolean is_bbs;
    public boolean is_customer;
    public boolean is_float;
    public boolean is_log;
    /**
     * True only when the server's is_log is "2", and in that case is_log is also forced true; "1"
     * turns on is_log alone.
     */
    public boolean is_all_log;
    /**
     * Parsed inside parse's try block, so it stays 0 if pos or any earlier number fails to parse.
     */
    public int pos;
    /**
     * 悬浮球获取积分的提醒状态: 0:关闭, 1:开启
     */
    public boolean isFloatPointRed;
    /**
     * 用户中心提醒状态: 0:关闭, 1:开启
     */
    public boolean isUCenterRed;
    /**
     * 论坛提醒状态: 0:关闭  1:开启
     */
    public boolean isBbsRed;
    /**
     * 站内消息提醒状态: 0:关闭, 1:开启
     */
    public boolean isMsgRed;
    /**
     * 礼包提醒状态: 0:关闭, 1:开启
     */
    public boolean isGiftRed;
    public String skin;
    public boolean is_autologin;
    public boolean is_login;
    public boolean is_pay;
    public boolean is_user;
    public boolean is_share;
    public boolean is_update;
    public boolean is_autoreg;
    public boolean is_red;
    public boolean isAntiAddiction;
    public String reg_type;
    // 游戏名称
    public String appName;
    /**
     * 接口返回的qq
     */
    public String qq;
    public String phone;
    public String txt_phone;
    public String weixin;
    public String txt_qq;
    public String txt_weixin;
    public String notice;
    public String login_notice;
    public int login_sec;
    public String pay_notice;
    public String bbs_url;
    /**
     * 客服连接地址
     */
    public String customer_url;
    public String user_url;
    /**
     * 是否游客登录
     */
    public boolean isGuest;
    /**
     * 是否开启绑定邮箱
     */
    public boolean isEmail;
    public boolean isShowGuestBind;
    /**
     * Set only when is_bind is "2"; is_bind "1" shows the guest binding alone.
     */
    public boolean isShowAccountBind;
    /**
     * 绑定延迟时间
     */
    public int bind_sec;
    public String barrage_content;
    /**
     * Built from the server's current_time rather than the device clock.
     */
    public Calendar currentCalendar;

    public String fusion_login_notice;

    public boolean faceBookOnline;
    public boolean googleOnline;
    public String protocalUrl;
    public String protocalVersion;

    /**
     * Requires resp and resp.data to be non-null. Flag fields use "1".equals(...), so a null or
     * unexpected value gives false without throwing. The numeric fields and current_time can
     * throw.
     */
    public static InitialResult parse(InitializeResponse resp) {
        InitialResult initialResp = new InitialResult();
        initialResp.access_token = resp.data.access_token;
        initialResp.appName = resp.data.name;
        initialResp.barrage_content = resp.data.barrage_content;
        initialResp.bbs_url = resp.data.bbs_url;
        initialResp.customer_url = resp.data.customer_url;

        initialResp.is_autoreg = "1".equals(resp.data.is_autoreg);
        initialResp.is_barrage = "1".equals(resp.data.is_barrage);
        initialResp.is_bbs = "1".equals(resp.data.is_bbs);
        initialResp.is_customer = "1".equals(resp.data.is_customer);
        initialResp.is_float = "1".equals(resp.data.is_float);
        initialResp.is_log = "1".equals(resp.data.is_log);
        if ("2".equals(resp.data.is_log)) {
            initialResp.is_log = true;
            initialResp.is_all_log = true;
        }
        else{
            initialResp.is_all_log = false;
        }
        // Fixed theme name that is used for every response, whatever the server sends.
        initialResp.skin = "ln_ovs_theme_common";
        initialResp.is_login = "1".equals(resp.data.is_login);
        initialResp.is_pay = "1".equals(resp.data.is_pay);
        initialResp.is_share = "1".equals(resp.data.is_share);
        initialResp.is_update = "1".equals(resp.data.is_update);
        initialResp.is_user = "1".equals(resp.data.is_user);
        initialResp.is_autologin = "1".equals(resp.data.is_autologin);
        initialResp.login_notice = resp.data.login_notice;
        // The steps run in order and the first failure skips the rest. For example, if bind_sec is
        // "abc", bind_sec, pos and all five reminder flags keep their defaults. The catch then
        // sets login_sec to 3 even though it had already parsed.
        try {
            initialResp.login_sec = Integer.parseInt(resp.data.login_sec);
            initialResp.bind_sec = Integer.parseInt(resp.data.bind_sec);
            initialResp.pos = Integer.parseInt(resp.data.pos);
            // Each character of is_red is one flag, in order: float points, user center, forum,
            // messages and gifts. "10110" turns on float points, forum and messages. A string
            // shorter than five characters throws at the first missing position, and the flags
            // before that position stay set.
            initialResp.isFloatPointRed = "1".equals(resp.data.is_red.substring(0, 1));
            initialResp.isUCenterRed = "1".equals(resp.data.is_red.substring(1, 2));
            initialResp.isBbsRed = "1".equals(resp.data.is_red.substring(2, 3));
            initialResp.isMsgRed = "1".equals(resp.data.is_red.substring(3, 4));
            initialResp.isGiftRed = "1".equals(resp.data.is_red.substring(4, 5));
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback login notice delay used whenever anything in the try block fails.
            initialResp.login_sec = 3;
        }
        initialResp.txt_qq = resp.data.txt_qq;
        initialResp.qq = resp.data.qq;
        initialResp.txt_weixin = resp.data.txt_weixin;
        initialResp.weixin = resp.data.weixin;
        initialResp.txt_phone = resp.data.txt_phone;
        initialResp.phone = resp.data.phone;
        initialResp.notice = resp.data.notice;
        initialResp.pay_notice = resp.data.pay_notice;
        initialResp.reg_type = resp.data.reg_type;
        initialResp.user_url = resp.data.user_url;
        initialResp.protocalUrl = resp.data.protocal_url;
        initialResp.protocalVersion = resp.data.protocal_version;
        initialResp.isGuest = "1".equals(resp.data.is_guest);
        initialResp.isEmail = "1".equals(resp.data.is_email);
        initialResp.isShowGuestBind = "1".equals(resp.data.is_bind);
        initialResp.faceBookOnline = "1".equals(resp.data.facebook_online);
        initialResp.googleOnline = "1".equals(resp.data.google_online);

        // Checked after the "1" test above, so "2" enables both guest and account binding.
        if ("2".equals(resp.data.is_bind)) {
            initialResp.isShowGuestBind = true;
            initialResp.isShowAccountBind = true;
        }

        Calendar instance = Calendar.getInstance();
        // current_time is in seconds and is multiplied by 1000 to get milliseconds, so "100"
        // becomes 100000 ms. This sits outside the try block, so a null or non-numeric value
        // throws out of parse.
        instance.setTimeInMillis(Long.parseLong(resp.data.current_time) * 1000L);
        initialResp.currentCalendar = instance;

        return initialResp;
    }
}
