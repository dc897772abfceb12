/*
 * Central static configuration: relative API paths, host selection through HostList, localized
 * user-facing messages and fixed names for stored data. Host choice reads ValroVanContext.host
 * each time getHosts is called. The message strings and SDK_VERSION are plain static fields that
 * stay null until Message.init fills them from the current locale's resources.
 */
package com.valrovan.official.common;

import android.content.res.Resources;

import com.valrovan.official.util.ResourcesUtil;

import java.util.List;

public class Constant {
    // debug
    public static boolean DEBUG = true;

    // sdk version
    public static String SDK_VERSION;

    // simple api
    public static final class Api {
        public static final String INIT = "/v5/app/initialize";
        public static final String LOGIN = "/v5/user/login";
        public static final String GUEST_LOGIN = "/v5/user/guest";
        public static final String SMS_LOGIN = "/v5/user/login_mobile";
        public static final String ACCOUNT_REG = "/V5/user/register_account";
        public static final String MOBILE_REG = "/V5/user/register_mobile";
        public static final String EMAIL_REG = "/V5/user/register_email";
        public static final String BIND_PHONE = "/v5/user/bind/mobile";
        public static final String PAY_CHANNEL_LIST = "/V5/order/payment";
        public static final String NEW_SDK_PAY = "/v5/order/getNewPayLink";
        public static final String BIND_EMAIL = "/v5/user/bind";
        public static final String EMAIL_LOGIN = "/v5/user/login_email";
        public static final String SEND_SMS = "/V4/sms/send";
        public static final String IS_BIND_MOBILE = "/V5/user/isbind";
        public static final String EMAIL_CODE_SEND = "/V5/email/send";
        public static final String FOTGOT_PSW = "/V5/user/forget";
        public static final String AUTO_LOGIN = "/v5/user/autologin";
        public static final String COLLECT_ROLE = "/V5/role/collect";
        public static final String NAVER_LOGIN = "/v5/user/naverlogin";
        public static final String GOOGLE_LOGIN = "/v5/user/googlelogin";
        public static final String KAKAO_LOGIN = "/v5/user/kakaologin";
        public static final String FACEBOOK_LOGIN = "/v5/user/fblogin";
        public static final String REPORT_BUG = "/V5/report/bug";
        public static final String EMAIL_FIND_PSW = "/v5/user/forget_email";
        public static final String EMAIL_REGISTER = "/v5/user/register_email";
        public static final String ORDER_LIST = "/V5/order/lists";
        public static final String GET_REDBATE = "/v5/app/getRegisterRebate";
        public static final String CERTIFICATION = "/V5/user/certification";
        public static final String RED_DOT = "/Web/FloatCenter/redDotShow";

        /**
         * Returns the hosts for ValroVanContext.host, falling back to the "en_us" list for any key
         * not in HOSTS. HostList only fills "en_us", so both branches currently return the same
         * list.
         */
        public static List<HostList.Host> getHosts() {
            // ValroVanContext.host is looked up each call, so a change to it takes effect on the
            // next request for hosts; a null host misses here and falls to the default.
            if (HostList.HOSTS.containsKey(ValroVanContext.host)) {
                // Both branches hand back the list stored in HOSTS, not a copy, so a caller that
                // adds or removes hosts changes it for every later call.
                return HostList.HOSTS.get(ValroVanContext.host);
            } else {
                return HostList.getDefault();
            }
        }


    }

    // popular tip
    public static final class Message {
        /**
         * Set by init and read by lookupString; lookupString fails if called before init because
         * both are still null.
         */
        private static ResourcesUtil resourcesUtil;
        private static Resources resources;

        /**
         * Must run before any message field or SDK_VERSION is read; calling it again reloads every
         * field in whatever locale is current at that moment.
         */
        public static void init() {
            resourcesUtil = ResourcesUtil.get();
            // The locale is set up before resources are fetched, so the Resources object and every
            // string read from it use that locale.
            resourcesUtil.setupLocale();
            resources = resourcesUtil.getResources();
            // SDK_VERSION comes from a string resource here, so it is null until init has run.
            SDK_VERSION = lookupString("ln_ovs_version");
            PAY_AMOUNT_NEGATIVE = lookupString("ln_ovs_py_amount_negative");
            // Assignments run one after another; if one lookup throws, the fields after it keep
            // their old values, which are null on the first call.
            PAY_AMOUNT_INVALID = lookupString("ln_ovs_py_amount_invalid");

            USER_ACCOUNT_FORMAT = lookupString("ln_ovs_user_account_format");
            USER_ACCOUNT_OVERLONG = lookupString("ln_ovs_user_account_overlong");
            USER_PSW_FORMAT = lookupString("ln_ovs_user_psw_format");
            USER_PSW_INVALID = lookupString("ln_ovs_user_psw_invalid");
            USER_MOBILE_NULL = lookupString("ln_ovs_user_mobile_null");
            USER_MOBILE_INVALID = lookupString("ln_ovs_user_mobile_invalid");
            USER_AUTHCODE_INVALID = lookupString("ln_ovs_user_authcode_invalid");
            USER_EMAIL_NULL = lookupString("ln_ovs_user_email_null");
            USER_EMAIL_INVALID = lookupString("ln_ovs_user_email_invalid");
            USER_CHECK_OK = lookupString("ln_ovs_user_check_ok");
            USER_BAN_LOGIN2 = lookupString("ln_ovs_user_ban_login2");

            INIT_NOT_INIT = lookupString("ln_ovs_init_not_init");
            INIT_NULL = lookupString("ln_ovs_init_null");
            LOGIN_DISABLE_TITLE = lookupString("ln_ovs_login_disable_title");
            LOGIN_DISABLE_MESSAGE = lookupString("ln_ovs_login_disable_message");
            LOGIN_INIT_FAIL = lookupString("ln_ovs_login_init_fail");
            PAY_DISABLE_TITLE = lookupString("ln_ovs_py_disable_title");
            PAY_DISABLE_MESSAGE = lookupString("ln_ovs_py_disable_message");

            BULLETIN = lookupString("ln_ovs_bulletin");

            HTTP_ERROR = lookupString("ln_ovs_http_error");
            HTTP_PARSE_ERROR = lookupString("ln_ovs_http_parse_error");
            HTTP_CANCEL = lookupString("ln_ovs_http_cancel");
            HTTP_JSON_ERROR = lookupString("ln_ovs_http_json_error");
            HTTP_UNKNOW_ERROR = lookupString("ln_ovs_http_unknow_error");
            HTTP_DOWNLOAD_ERROR = lookupString("ln_ovs_http_download_error");
            HTTP_STATUS_ERROR = lookupString("ln_ovs_http_status_error");
            HTTP_CONNECT_ERROR = lookupString("ln_ovs_http_connect_error");
            HTTP_SERVER_ERROR = lookupString("ln_ovs_http_server_error");
            HTTP_TIPS_TITLE = lookupString("ln_ovs_http_tips_title");
            HTTP_TIPS_MESSAGE = lookupString("ln_ovs_http_tips_message");
            HTTP_TIPS_RETRY = lookupString("ln_ovs_http_tips_retry");
            HTTP_TIPS_CANCEL = lookupString("ln_ovs_http_tips_cancel");

            MCRYPT_NULL_ERROR = lookupString("ln_ovs_mcrypt_null_error");
            MCRYPT_ENCRYPT_ERROR = lookupString("ln_ovs_mcrypt_encrypt_error");
            MCRYPT_DECRYPT_ERROR = lookupString("ln_ovs_mcrypt_decrypt_error");
        }

        /**
         * Each field is filled by init from the resource whose key is the field name in lower case
         * with the ln_ovs_ prefix, e.g. HTTP_ERROR from ln_ovs_http_error, with PAY_ fields using
         * ln_ovs_py_.
         */
        public static String PAY_AMOUNT_NEGATIVE;

        public static String PAY_AMOUNT_INVALID;

        public static String USER_ACCOUNT_FORMAT;

        public static String USER_PSW_FORMAT;

        public static String USER_ACCOUNT_OVERLONG;

        public static String USER_PSW_INVALID;

        public static String USER_MOBILE_NULL;

        public static String USER_MOBILE_INVALID;

        public static String USER_AUTHCODE_INVALID;

        public static String USER_EMAIL_NULL;

        public static String USER_EMAIL_INVALID;

        public static String USER_CHECK_OK;

        public static String USER_BAN_LOGIN2;

        public static String USER_BAN_LONGIN;

        public static String USER_CERT_FAIL;

        public static String INIT_NOT_INIT;

        public static String INIT_NULL;

        public static String LOGIN_DISABLE_TITLE;

        public static String LOGIN_DISABLE_MESSAGE;

        public static String LOGIN_INIT_FAIL;

        public static String PAY_DISABLE_TITLE;

        public static String PAY_DISABLE_MESSAGE;

        public static String BULLETIN;

        public static String HTTP_ERROR;

        public static String HTTP_PARSE_ERROR;

        public static String HTTP_CANCEL;

        public static String HTTP_JSON_ERROR;

        public static String HTTP_UNKNOW_ERROR;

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
         * Two steps: ResourcesUtil maps the resource name to an int id, then Resources reads the
         * text for that id. If the id does not match a string resource, Resources.getString throws
         * Resources.NotFoundException, which ends init partway through.
         */
        private static String lookupString(String key) {
            int resId = resourcesUtil.getString(key);
            return resources.getString(resId);
        }
    }

    // persistence
    public static final class Persistence {
        /**
         * Plain string names; DATA_PREFERENCE and CACHE_FOLDER share the value "valrovan" but are
         * separate constants, so changing one leaves the other as it is.
         */
        public static final String DATA_PREFERENCE = "valrovan";
        public static final String DATA_BASE = "valrovan.db";
        public static final String PROTOCOL = "protocol";
        public static final String OTHER_DATA = "other_data";
        public static final String IS_LOGOUT = "is_logout";
        public static final String KEY_CHECK_REMEMBER_PASSWORD = "check_remember_password";
        public static final String KEY_IS_FIRST_LOGIN = "is_first_login";
        public static final String DATA_PREFERENCE_AUTO_LOGIN = "autologin";
        public static final String DATA_PREFERENCE_AUTH = "ln4_auth";
        public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "ln4_uuid_key";
        public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
        public static final String DATA_PREFERENCE_IS_SHOW_SAVE_ACCOUNT =
                "ln_ovs_is_show_save_account";
        public static final String DATA_PREFERENCE_SHOW_SAVE_ACCOUNT = "ln_ovs_show_account";
        public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL = "login_channel";
        public static final String DATA_PREFERENCE_OAID_KEY = "ln_oaid";
        public static final String DATA_PREFERENCE_OAID = "oaid";
        public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL_KEY = "lc";
        public static final String CACHE_FOLDER = "valrovan";
        public static final String PREFERENCE_ERROR_FILE = "error_log";

    }
}
