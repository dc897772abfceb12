/*
 * Holds SDK-wide constants and static settings. Persistence gives storage names, Api gives server
 * path constants and picks a host list, and Message gives localized text. Api.getHosts chooses
 * from HostList using the key in FusionSdkContext.host and falls back to the "en_us" list.
 * Message.init loads every message string and SDK_VERSION from app resources by name. Until it
 * runs, those fields are null and must not be read.
 */
package com.valrovan.sdk.common;

import android.content.Context;
import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;

public class Constant {
    /**
     * Public and mutable, starting as true; any code can change it at runtime.
     */
    public static boolean DEBUG = true;
    /**
     * Not a compile-time value: filled by Message.init from the "ln_fusion_version" resource.
     */
    public static String SDK_VERSION;

    /**
     * File, preference, key and folder names used for local storage.
     */
    public static final class Persistence {
        public static final String DATA_BASE = "valrovan.db";
        public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
        public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "fusion_ln_uuid";
        public static final String PREFERENCE_ERROR_FILE = "fusion_error_log";
        public static final String PREFERENCE_ERROR_KEY = "fusion_error_msg";
        public static final String CACHE_FOLDER = "valrovan";

        public static final String IS_FIRST_OPEN_KEY = "is_first_open_key";
        public static final String IS_FIRST_OPEN = "is_first_open";

        /**
         * 隐私协议内容保持的文件名
         */
        public static final String PROTOCOL = "protocol";
        /**
         * 时间记录文件名
         */
        public static final String PREFERENCE_TIME_RECORD_FILE = "time_record";
    }

    /**
     * Every path begins with "/" and is relative, so it has to be joined to one of the Host urls
     * returned below.
     */
    public static final class Api {
        public static final String REDIRECT_URL = "/sdk/user/redirect";
        public static final String INIT = "/sdk/app/initialize";
        public static final String ORDER = "/sdk/pay/request";
        public static final String REPORT_BUG = "/sdk/report/bug";
        public static final String CHECK_LOGIN = "/sdk/user/check";
        public static final String CHECK_PAY = "/sdk/pay/check";
        public static final String CHECK_UPDATE = "/sdk/check/update";
        public static final String CHECK_UPDATE_DIFF = "/sdk/check/diff";
        public static final String CHECK_UPDATE_COMPAT = "/sdk/check/compatupdate";
        public static final String VERIFY_QRCODE = "/pc/user/checkQrcode";
        public static final String LOGIN = "/sdk/user/login";
        public static final String ACTIVATE = "/sdk/app/logo";
        public static final String ONLINE_UPLOAD = "/sdk/user/online";
        public static final String SAVE_FIRE_TOKEN = "/sdk/push/recordPushLog";
        public static final String REBATE_ACT = "/sdk/app/getRebateActV2";
        public static final String GET_REBATE = "/sdk/app/getRebateV2";
        public static final String CHECK_REBATE = "/sdk/app/checkRebateFinish";
        public static final String YSDK_PAY_NOTIFY = "/sdk/ysdk/notify";
        public static final String GOOGLE_PAY_LOG = "/sdk/android/sdkLog";
        public static final String GOOGLE_PAY_CONSUME = "/sdk/google/notify";
        public static final String SX_OVERSEA_CONSUME = "/sdk/Samsung/repair"; // 三星商店( 海外订单)
        public static final String SX_PAY_SUCCESS = "/sdk/Samsung/notify"; // 三星商店
        public static final String ONESTORE_PAY_NOTIFY = "/sdk/onestore/notify";
        public static final String NOTIFY_BY_CONSUME = "/sdk/pay/notifyByConsume";
        public static final String PIC_POPUP = "/sdk/popup/sdkPushPopup"; // 图片弹窗配置
        public static final String PIC_POPUP_BEHAVIOR = "/sdk/popup/recordBehavior"; // 图片弹窗（动作记录）
        public static final String COLLECT_ROLE = "/sdk/role/collect"; //  角色信息收集
        public static final String SWITCH_PAY_EVENT_LOG = "/sdk/switchPayment/eventLog";
        public static final String REFUND_WARN = "/sdk/popup/refundWarnPopup"; // 支付页面，退款提示列表
        public static final String GET_FLOAT_LINK = "/sdk/app/getFloatLink"; // 获取悬浮窗跳转链接
        public static final String GET_CASHIER_CONFIG = "/sdk/pay/getCashierConfig"; // 获取收银台配置

        /**
         * A null or unknown FusionSdkContext.host misses the map and falls back to the "en_us"
         * list. For example, host "fr" gets the default list, while host "protocol" would return
         * the protocol list.
         */
        public static List<HostList.Host> getHosts() {
            if (HostList.HOSTS.containsKey(FusionSdkContext.host)) {
                return HostList.HOSTS.get(FusionSdkContext.host);
            } else {
                return HostList.getDefault();
            }
        }


        /**
         * Ignores FusionSdkContext.host and always returns the "protocol" entry.
         */
        public static List<HostList.Host> getProtocolHosts() {
            return HostList.getProtocolHost();
        }
    }


    /**
     * Mutable static strings that start as null; Message.init fills each one from a string
     * resource.
     */
    public static final class Message {
        public static String ORDER_FAIL;
        public static String NOT_INIT;
        public static String PLATFORM_INIT_FAIL;
        public static String PLATFORM_LOGIN_FAIL;
        public static String PLATFORM_PAY_FAIL;
        public static String DEFAULT_APPNAME;
        public static String UPDATE_CHECK_FAIL;
        public static String UPDATE_VERIFY_FAIL;
        public static String UPDATE_PATCHING;
        public static String UPDATE_PATCH_FAIL;

        public static String INIT_NO_APPSECRET;
        public static String INIT_NO_APPSECRET_TIPS;
        public static String INIT_NO_APPID;
        public static String INIT_NO_APPID_TIPS;
        public static String INIT_NO_AD;
        public static String INIT_NO_AD_TIPS;
        public static String INIT_NO_ADVERSION;
        public static String INIT_NO_ADVERSION_TIPS;

        public static String FORCE_UPDATE;
        public static String GLOBAL_NOTICE;
        public static String PAY_REQUEST_FAIL;
        public static String AUTO_LOGIN_FAIL;
        public static String NO_PAYMENT;

        public static String HTTP_ERROR;
        public static String HTTP_PARSE_ERROR;
        public static String HTTP_JSON_ERROR;
        public static String HTTP_UNKNOW_ERROR;
        public static String HTTP_CANCEL;
        public static String HTTP_DOWNLOAD_ERROR;
        public static String HTTP_STATUS_ERROR;
        public static String HTTP_CONNECT_ERROR;
        public static String HTTP_SERVER_ERROR;

        public static String HTTP_TIPS_TITLE;
        public static String HTTP_TIPS_MESSAGE;
        public static String HTTP_TIPS_RETRY;
        public static String HTTP_TIPS_CANCEL;

        public static String MCRYPT_NULL_ERROR;
        public static String MCRYPT_ENCRYPT_ERROR;
        public static String MCRYPT_DECRYPT_ERROR;

        /**
         * Set by init and read by lookupString, so lookupString before init throws
         * NullPointerException.
         */
        private static Resources resources;

        /**
         * 初始化提示信息
         */
        public static void init(Context context) {
            // setupLocale runs before the Resources object is fetched, so the strings looked up
            // below come from whatever locale it sets up. Calling init again reloads every string.
            ResourcesUtil.get().setupLocale(context);
            resources = ResourcesUtil.get().getResources();

            // Sets the outer class's SDK_VERSION, the only field outside Message that init
            // touches.
            Constant.SDK_VERSION = lookupString("ln_fusion_version");
            ORDER_FAIL = lookupString("ln_fusion_order_fail");
            NOT_INIT = lookupString("ln_fusion_not_init");
            PLATFORM_INIT_FAIL = lookupString("ln_fusion_platform_init_fail");
            PLATFORM_LOGIN_FAIL = lookupString("ln_fusion_platform_login_fail");
            PLATFORM_PAY_FAIL = lookupString("ln_fusion_platform_pay_fail");
            DEFAULT_APPNAME = lookupString("ln_fusion_default_appname");
            UPDATE_CHECK_FAIL = lookupString("ln_fusion_update_check_fail");
            UPDATE_VERIFY_FAIL = lookupString("ln_fusion_update_verify_fail");
            UPDATE_PATCHING = lookupString("ln_fusion_update_patching");
            UPDATE_PATCH_FAIL = lookupString("ln_fusion_update_patch_fail");

            // These error and tip pairs correspond to missing configuration values checked at
            // init.
            INIT_NO_APPSECRET = lookupString("ln_fusion_init_no_appsecret");
            INIT_NO_APPSECRET_TIPS = lookupString("ln_fusion_init_no_appsecret_tips");
            INIT_NO_APPID = lookupString("ln_fusion_init_no_appid");
            INIT_NO_APPID_TIPS = lookupString("ln_fusion_init_no_appid_tips");
            INIT_NO_AD = lookupString("ln_fusion_init_no_ad");
            INIT_NO_AD_TIPS = lookupString("ln_fusion_init_no_ad_tips");
            INIT_NO_ADVERSION = lookupString("ln_fusion_init_no_adversion");
            INIT_NO_ADVERSION_TIPS = lookupString("ln_fusion_init_no_adversion_tips");

            FORCE_UPDATE = lookupString("ln_fusion_force_update");
            GLOBAL_NOTICE = lookupString("ln_fusion_global_notice");
            PAY_REQUEST_FAIL = lookupString("ln_fusion_pay_request_fail");
            AUTO_LOGIN_FAIL = lookupString("ln_fusion_auto_login_fail");
            NO_PAYMENT = lookupString("ln_fusion_no_payment");
            // Text shown when HTTP requests fail, sorted by failure kind.
            HTTP_ERROR = lookupString("ln_fusion_http_error");
            HTTP_PARSE_ERROR = lookupString("ln_fusion_http_parse_error");
            HTTP_CANCEL = lookupString("ln_fusion_http_cancel");
            HTTP_JSON_ERROR = lookupString("ln_fusion_http_json_error");
            HTTP_UNKNOW_ERROR = lookupString("ln_fusion_http_unknow_error");
            HTTP_DOWNLOAD_ERROR = lookupString("ln_fusion_http_download_error");
            HTTP_STATUS_ERROR = lookupString("ln_fusion_http_status_error");
            HTTP_CONNECT_ERROR = lookupString("ln_fusion_http_connect_error");
            HTTP_SERVER_ERROR = lookupString("ln_fusion_http_server_error");

            // Texts for the retry or cancel dialog after a network failure.
            HTTP_TIPS_TITLE = lookupString("ln_fusion_http_tips_title");
            HTTP_TIPS_MESSAGE = lookupString("ln_fusion_http_tips_message");
            HTTP_TIPS_RETRY = lookupString("ln_fusion_http_tips_retry");
            HTTP_TIPS_CANCEL = lookupString("ln_fusion_http_tips_cancel");

            // Messages for failures in the encryption helper.
            MCRYPT_NULL_ERROR = lookupString("ln_fusion_mcrypt_null_error");
            MCRYPT_ENCRYPT_ERROR = lookupString("ln_fusion_mcrypt_encrypt_error");
            MCRYPT_DECRYPT_ERROR = lookupString("ln_fusion_mcrypt_decrypt_error");
        }

        /**
         * Works in two steps: ResourcesUtil turns the name into a resource id, then Resources
         * returns the text. A name with no matching resource throws here. That stops init partway
         * through and leaves the remaining fields null.
         */
        private static String lookupString(String name) {
            return resources.getString(ResourcesUtil.get().getString(name));
        }
    }
}
