/*
 * parse reads resp.data once into private fields, and the getters only return them, so an
 * InitResult does not change after parsing. resp.data must be present: a null data throws at its
 * first read. Texts, keys, URLs and the two report values are copied unchanged as strings, while
 * alive is parsed as an integer.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

/**
 * The fusion init reply as typed values. parse turns each "1"/"0" flag into a boolean: only "1"
 * is on, so a missing flag is off.
 */
public class InitResult {
    private String accessToken;
    private String loginNotice;
    private String payNotice;
    private boolean openLogin;
    private boolean openPay;
    private int alive;
    private String vertifyKey;
    private boolean vertify;
    private String h5Url;
    private String isMail;
    private String protocal_version;
    private String protocal_url;
    private boolean allLog;
    private boolean update;
    private boolean antiAddiction;
    private boolean silentLogin;
    private boolean sdkLog;
    private String is_sdk_firebase_report;
    private String is_sdk_afpay_report;

    public static InitResult parse(InitResponse resp) {
        InitResponse.Data data = resp.data;
        InitResult result = new InitResult();
        result.accessToken = data.access_token;
        result.loginNotice = data.login_notice;
        result.payNotice = data.pay_notice;
        // Calling equals on the literal keeps a null flag false instead of throwing; values such
        // as "true" or "01" also count as off.
        result.openLogin = "1".equals(data.is_open_login);
        result.openPay = "1".equals(data.is_open_pay);
        try {
            // Integer.parseInt throws NumberFormatException on null as well, so a missing, empty
            // or non-numeric alive such as "30s" leaves 0, while "30" gives 30.
            result.alive = Integer.parseInt(data.alive);
        } catch (NumberFormatException e) {
            // no interval given: alive stays 0
        }
        result.vertifyKey = data.vertify_key;
        result.vertify = "1".equals(data.is_vertify);
        result.h5Url = data.h5_url;
        result.isMail = data.is_mail;
        result.protocal_version = data.protocal_version;
        result.protocal_url = data.protocal_url;
        result.allLog = "1".equals(data.is_all_log);
        result.update = "1".equals(data.is_update);
        result.antiAddiction = "1".equals(data.is_anti_addiction);
        result.silentLogin = "1".equals(data.is_silent_login);
        result.sdkLog = "1".equals(data.is_sdk_log);
        // Unlike the other flags, these two are kept as raw strings, so callers compare their
        // values themselves.
        result.is_sdk_firebase_report = data.is_sdk_firebase_report;
        result.is_sdk_afpay_report = data.is_sdk_afpay_report;
        return result;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public boolean isOpenLogin() {
        return openLogin;
    }

    public boolean isOpenPay() {
        return openPay;
    }

    /**
     * Seconds between online-time reports; 0 when the reply has none.
     */
    public int getAlive() {
        return alive;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    public boolean isVertify() {
        return vertify;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getIsMail() {
        return isMail;
    }

    public String getProtocal_version() {
        return protocal_version;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public boolean isAllLog() {
        return allLog;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isAntiAddiction() {
        return antiAddiction;
    }

    public boolean getIsSilentLogin() {
        return silentLogin;
    }

    public boolean isSdkLog() {
        return sdkLog;
    }

    public String getIs_sdk_firebase_report() {
        return is_sdk_firebase_report;
    }

    public String getIs_sdk_afpay_report() {
        return is_sdk_afpay_report;
    }
}
