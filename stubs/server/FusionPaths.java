/*
 * Part of the backend stand-in (see StandinServer): the fusion paths of the online time, the
 * refund warning and the rebate claim. Online seconds add up per app, server and role; a rebate
 * tk is claimed once.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class FusionPaths {
    private static final Map<String, Long> ONLINE = new ConcurrentHashMap<>();
    private static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();

    private FusionPaths() {
    }

    static void register() {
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
            data.addProperty("is_refund_popup", 0);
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

    /** Refuses a form without the named fields or with an access token this server did not issue. */
    private static JsonObject check(Map<String, String> form, String... names) {
        JsonObject refused = StandinServer.require(form, names);
        if (refused == null && StandinServer.appOf(form) == null) {
            refused = StandinServer.refuse(1, "bad access_token");
        }
        return refused;
    }
}
