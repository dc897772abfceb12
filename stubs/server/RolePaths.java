/*
 * Part of the backend stand-in (see StandinServer): the paths of a game's role. The account
 * layer's report of a role names the account that owns it, kept per server and role id; an online
 * report of a role whose owner the setting "refund_popup" names asks for the refund warning. The
 * picture popups are the rules that the operators publish as the setting "pic_popup" (a JSON list
 * of items); a rule that an app closed with "not today" is held back until the day ends, one closed
 * with "not this event" for good. The rebate activity is the setting "rebate_act" (JSON: floatIcon,
 * is_vertical_open, auto_popup): while set it is open, with one tk per role. The float ball's red
 * dot shows for the accounts named in the setting "red_dot". Pictures are served at /pic/NAME.png,
 * one solid colour each.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class RolePaths {
    /** server/role -> the union_uid that owns it. */
    private static final Map<String, String> OWNERS = new ConcurrentHashMap<>();
    /** app/rule -> the first day (epoch day) on which the rule shows again. */
    private static final Map<String, Long> MUTED = new ConcurrentHashMap<>();

    private RolePaths() {
    }

    static void register() {
        StandinServer.add("/sdk/role/collect", form -> {
            JsonObject refused = FusionPaths.check(form, "roleid", "server_id", "type");
            return refused != null ? refused : StandinServer.ok(new JsonObject());
        });
        StandinServer.add("/sdk/popup/sdkPushPopup", form -> {
            JsonObject refused = FusionPaths.check(form, "role_id", "server_id");
            if (refused != null) {
                return refused;
            }
            String published = StandinServer.setting("pic_popup");
            JsonArray list = new JsonArray();
            for (JsonElement item : published == null ? new JsonArray() : JsonParser.parseString(published).getAsJsonArray()) {
                Long until = MUTED.get(StandinServer.appOf(form) + "/" + item.getAsJsonObject().get("rule_id").getAsString());
                if (until == null || until <= today()) {
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_popup", list.size() > 0 ? 1 : 0);
            data.add("list", list);
            return StandinServer.ok(data);
        });
        StandinServer.add("/sdk/popup/recordBehavior", form -> {
            JsonObject refused = FusionPaths.check(form, "type", "rule_id");
            if (refused != null || !form.get("type").matches("[0-4]")) {
                return refused != null ? refused : StandinServer.refuse(1, "unknown behavior");
            }
            String rule = StandinServer.appOf(form) + "/" + form.get("rule_id");
            if ("1".equals(form.get("type"))) {
                MUTED.put(rule, today() + 1);
            } else if ("2".equals(form.get("type"))) {
                MUTED.put(rule, Long.MAX_VALUE);
            }
            return StandinServer.ok(new JsonObject());
        });
        StandinServer.add("/sdk/app/getRebateActV2", form -> {
            JsonObject refused = FusionPaths.check(form, "role_id", "server_no");
            if (refused != null) {
                return refused;
            }
            String published = StandinServer.setting("rebate_act");
            JsonObject data = published == null ? new JsonObject() : JsonParser.parseString(published).getAsJsonObject();
            data.addProperty("open", published == null ? "0" : "1");
            data.addProperty("tk", published == null ? "" : StandinServer.md5(StandinServer.appOf(form) + "/" + form.get("server_no") + "/" + form.get("role_id")));
            return StandinServer.ok(data);
        });
        StandinServer.add("/Web/FloatCenter/redDotShow", form -> AccountPaths.call(form,
                () -> StandinServer.ok(new JsonPrimitive(listed("red_dot", form.get("union_uid")) ? 1 : 0)), "union_uid"));
    }

    /** The account layer's report of a role: the role's owner is kept. */
    static JsonObject owned(Map<String, String> form) {
        OWNERS.put(form.get("server_id") + "/" + form.get("roleid"), form.get("union_uid"));
        return StandinServer.ok(new JsonObject());
    }

    /** Whether the account that owns the online form's role is one the refund warning names. */
    static boolean refunded(Map<String, String> form) {
        return listed("refund_popup", OWNERS.get(form.get("server_id") + "/" + form.get("roleid")));
    }

    /** Whether the setting's comma separated accounts hold the account of this union_uid. */
    static boolean listed(String setting, String uid) {
        AccountPaths.Account account;
        synchronized (AccountPaths.class) {
            account = uid == null ? null : AccountPaths.byUid(uid);
        }
        String names = StandinServer.setting(setting);
        return account != null && names != null && Arrays.asList(names.split(",")).contains(account.account);
    }

    private static long today() {
        return LocalDate.now(ZoneId.systemDefault()).toEpochDay();
    }

    /** A 64 px square PNG of one colour, taken from the picture's name. */
    static byte[] picture(String path) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
