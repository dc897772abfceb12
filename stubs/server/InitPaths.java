/*
 * Part of the backend stand-in (see StandinServer): the two init paths. Each answers with the
 * app's settings, as a real server holds them, and a new access token for the app.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;

final class InitPaths {
    /** Fusion settings: logins and pays on, online report every 300 s, protocol version 1. */
    private static final String[] FUSION = {
            "login_notice", "", "pay_notice", "", "is_open_login", "1", "is_open_pay", "1",
            "alive", "300", "vertify_key", "", "is_vertify", "0", "h5_url", "", "is_mail", "1",
            "protocal_version", "1", "protocal_url", StandinServer.BASE_URL + "/protocol",
            "is_all_log", "0", "is_update", "1", "is_anti_addiction", "0", "is_silent_login", "0",
            "is_sdk_log", "0", "is_sdk_firebase_report", "0", "is_sdk_afpay_report", "0"};
    /** Account settings: login, guest, email, pay and float on, no notices. */
    private static final String[] ACCOUNT = {
            "is_barrage", "0", "barrage_content", "", "facebook_online", "1", "google_online", "1",
            "customer_url", "", "bbs_url", "", "user_url", "", "qq", "", "txt_qq", "", "weixin", "",
            "txt_weixin", "", "phone", "", "txt_phone", "", "pos", "1", "reg_type", "1",
            "is_update", "0", "is_guest", "1", "is_pay", "1", "bind_sec", "3", "login_sec", "3",
            "protocal_version", "1", "protocal_url", StandinServer.BASE_URL + "/protocol",
            "is_autologin", "1", "is_autoreg", "0", "is_share", "0", "is_email", "1", "is_user", "1",
            "fusion_login_notice", "", "is_bbs", "0", "is_customer", "0", "notice", "",
            "is_float", "1", "is_login", "1", "is_log", "1", "pay_notice", "", "is_bind", "1",
            "login_notice", "", "is_red", "00000"};

    private InitPaths() {
    }

    static void register() {
        StandinServer.add("/sdk/app/initialize", form -> init(form, FUSION, "/sdk/app/initialize:", "appid", "appsecret", "ver"));
        StandinServer.add("/v5/app/initialize", form -> {
            JsonObject reply = init(form, ACCOUNT, "/v5/app/initialize:", "appid", "appsecret", "device_id");
            if (reply.has("data")) {
                JsonObject data = reply.getAsJsonObject("data");
                data.addProperty("name", form.containsKey("package_name") ? form.get("package_name") : form.get("appid"));
                data.addProperty("skin", 0);
                data.addProperty("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            }
            return reply;
        });
    }

    /** A setting named path + ":" + key (StandinServer.set) replaces that key's value. */
    private static JsonObject init(Map<String, String> form, String[] settings, String path, String... needs) {
        JsonObject refused = StandinServer.require(form, needs);
        if (refused != null) {
            return refused;
        }
        JsonObject data = new JsonObject();
        for (int i = 0; i < settings.length; i += 2) {
            String set = StandinServer.setting(path + settings[i]);
            data.addProperty(settings[i], set != null ? set : settings[i + 1]);
        }
        data.addProperty("access_token", StandinServer.issueToken(form));
        return StandinServer.ok(data);
    }
}
