/*
 * Part of the backend stand-in (see StandinServer): the fusion paths of the user login, the update
 * check, the push token, bug reports, the QR login check, the online time, the refund warning and
 * the rebate claim. A fusion login takes an account layer login (its union_uid and login_token)
 * and answers the app's fusion user, made at its first login, with a new fusion login token. The
 * update check answers the update published as the setting "compatupdate" (JSON: version, is_force,
 * update_type, url, title, remark, ...) to a game of another version; with none, ret 1. A user
 * whose account is in the setting "refund_popup" gets the refund warning flag. A QR code token is
 * confirmed once, for a fusion login token. Online seconds add up per app, server and role; a
 * rebate tk is claimed once. A loopback address has no place, so the user's area is the region of
 * the device language.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FusionPaths {
    private static final Map<String, Long> ONLINE = new ConcurrentHashMap<>();
    static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();
    /** app/account uid -> {fu_uid, reg_time}; fusion login token -> app/account uid. */
    private static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> LOGINS = new ConcurrentHashMap<>();
    private static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();
    private static final Set<String> QR_CONFIRMED = ConcurrentHashMap.newKeySet();

    private FusionPaths() {
    }

    static void register() {
        StandinServer.add("/sdk/user/login", FusionPaths::login);
        StandinServer.add("/sdk/check/compatupdate", form -> {
            JsonObject refused = check(form, "game_version");
            if (refused != null) {
                return refused;
            }
            String published = StandinServer.setting("compatupdate");
            JsonObject update = published == null ? null : JsonParser.parseString(published).getAsJsonObject();
            if (update == null || form.get("game_version").equals(update.get("version").getAsString())) {
                return StandinServer.refuse(1, "no update");
            }
            return StandinServer.ok(update);
        });
        StandinServer.add("/sdk/push/recordPushLog", form -> {
            JsonObject refused = check(form, "token");
            if (refused != null) {
                return refused;
            }
            PUSH_TOKENS.put(StandinServer.appOf(form), form.get("token"));
            return StandinServer.ok(new JsonObject());
        });
        StandinServer.add("/sdk/report/bug", form -> {
            JsonObject refused = check(form, "accident_time", "content");
            return refused != null ? refused : StandinServer.ok(new JsonObject());
        });
        StandinServer.add("/pc/user/checkQrcode", form -> {
            Map<String, String> named = new HashMap<>(form);
            named.put("access_token", form.get("accessToken"));
            JsonObject refused = check(named, "qrCoreToken", "sdkLoginToken");
            if (refused != null) {
                return refused;
            }
            String user = LOGINS.get(form.get("sdkLoginToken"));
            if (user == null || !user.startsWith(StandinServer.appOf(named) + "/")) {
                return AccountPaths.expired();
            }
            if (!QR_CONFIRMED.add(form.get("qrCoreToken"))) {
                return StandinServer.refuse(1, "QR code already used");
            }
            JsonObject data = new JsonObject();
            data.addProperty("qrCoreToken", form.get("qrCoreToken"));
            data.addProperty("union_uid", user.substring(user.indexOf('/') + 1));
            return StandinServer.ok(data);
        });
        StandinServer.add("/sdk/user/online", form -> {
            JsonObject refused = check(form, "roleid", "server_id", "seconds");
            if (refused != null) {
                return refused;
            }
            long seconds;
            try {
                seconds = Long.parseLong(form.get("seconds"));
            } catch (NumberFormatException e) {
                return StandinServer.refuse(1, "bad seconds");
            }
            long total = ONLINE.merge(StandinServer.appOf(form) + "/" + form.get("server_id") + "/" + form.get("roleid"), seconds, Long::sum);
            JsonObject data = new JsonObject();
            data.addProperty("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("online_time", String.valueOf(total));
            data.addProperty("limit_time", "0");
            data.addProperty("is_allow_online", "1");
            data.addProperty("cert_msg", "");
            data.addProperty("expire_time", "");
            data.addProperty("type", form.get("type"));
            data.addProperty("is_refund_popup", RolePaths.refunded(form) ? 1 : 0);
            return StandinServer.ok(data);
        });
        StandinServer.add("/sdk/popup/refundWarnPopup", form -> {
            JsonObject refused = check(form);
            if (refused != null) {
                return refused;
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", "Refund notice");
            data.addProperty("content", "Orders of app " + StandinServer.appOf(form)
                    + " were refunded after their items were given. Repeated refunds may limit this account.");
            return StandinServer.ok(data);
        });
        StandinServer.add("/sdk/app/getRebateV2", form -> {
            JsonObject refused = check(form, "tk", "type");
            if (refused != null) {
                return refused;
            }
            if (!CLAIMED.add(StandinServer.appOf(form) + "/" + form.get("tk"))) {
                return StandinServer.refuse(1, "already claimed");
            }
            JsonObject data = new JsonObject();
            data.addProperty("tk", form.get("tk"));
            data.addProperty("type", form.get("type"));
            return StandinServer.ok(data);
        });
    }

    private static JsonObject login(Map<String, String> form) {
        JsonObject refused = check(form, "info");
        if (refused != null) {
            return refused;
        }
        Map<String, String> info = new HashMap<>();
        try {
            JsonObject json = JsonParser.parseString(form.get("info")).getAsJsonObject();
            for (String key : Arrays.asList("account", "union_uid", "login_token")) {
                info.put(key, json.has(key) ? json.get(key).getAsString() : null);
            }
        } catch (RuntimeException e) {
            return StandinServer.refuse(1, "info is not valid");
        }
        AccountPaths.Account account;
        synchronized (AccountPaths.class) {
            account = AccountPaths.byToken(info);
        }
        if (account == null) {
            return AccountPaths.expired();
        }
        String key = StandinServer.appOf(form) + "/" + account.uid;
        boolean isNew = !USERS.containsKey(key);
        String[] user = USERS.computeIfAbsent(key, k -> new String[]{
                String.valueOf(USERS.size() + 500001), String.valueOf(System.currentTimeMillis() / 1000)});
        String token = StandinServer.md5(key + ":" + UUID.randomUUID());
        LOGINS.put(token, key);
        JsonObject data = new JsonObject();
        data.addProperty("union_uid", account.uid);
        data.addProperty("login_token", token);
        data.addProperty("account", account.account);
        data.addProperty("fu_uid", user[0]);
        data.addProperty("ouid", account.uid);
        data.addProperty("app_type", "1");
        data.addProperty("is_new_user", isNew ? 1 : 0);
        data.addProperty("reg_time", user[1]);
        data.addProperty("is_refund_popup", RolePaths.listed("refund_popup", account.uid) ? 1 : 0);
        String lang = form.getOrDefault("device_lang", "");
        String area = lang.indexOf('-') < 0 ? "" : lang.substring(lang.indexOf('-') + 1);
        data.addProperty("ip_area", area);
        data.addProperty("ip_info", "127.0.0.1");
        data.addProperty("ip_iso", area);
        return StandinServer.ok(data);
    }

    /** Refuses a form without the named fields or with an access token this server did not issue. */
    static JsonObject check(Map<String, String> form, String... names) {
        JsonObject refused = StandinServer.require(form, names);
        if (refused == null && StandinServer.appOf(form) == null) {
            refused = StandinServer.refuse(1, "bad access_token");
        }
        return refused;
    }
}
