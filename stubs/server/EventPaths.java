/*
 * Part of the backend stand-in (see StandinServer): the event module's paths. Activate opens
 * event reports for the app and names the events it takes; a report is taken only from an app
 * that has activated, and only as a JSON array of events. The game step log (the app's setting
 * log_center) takes a step of a device.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class EventPaths {
    /** The events this server takes: the SDK's own reports and the game's role events. */
    private static final String[] EVENTS = {"sdk_online", "sdk_login_success", "face_page",
            "create_finish", "version_detection", "role_create_page", "initialize", "select_server",
            "finish_server", "enter_game", "create_role", "level_up", "role_data", "pay"};
    private static final Set<String> ACTIVATED = ConcurrentHashMap.newKeySet();

    private EventPaths() {
    }

    static void register() {
        StandinServer.add("/sdk/event/activate", form -> {
            JsonObject refused = StandinServer.require(form, "appsecret", "device_id");
            if (refused != null) {
                return refused;
            }
            ACTIVATED.add(form.get("appsecret"));
            JsonArray events = new JsonArray();
            for (String event : EVENTS) {
                events.add(event);
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.add("events", events);
            return StandinServer.ok(data);
        });
        StandinServer.add("/sdk/event/report", EventPaths::report);
        StandinServer.add("/game/steplog", form -> {
            JsonObject refused = StandinServer.require(form, "game_id", "rd_device_id", "step", "step_name", "sign", "time");
            return refused != null ? refused : StandinServer.ok(new JsonObject());
        });
    }

    private static JsonObject report(Map<String, String> form) {
        JsonObject refused = StandinServer.require(form, "appsecret", "events");
        if (refused != null) {
            return refused;
        }
        if (!ACTIVATED.contains(form.get("appsecret"))) {
            return StandinServer.refuse(1, "app not activated");
        }
        try {
            return StandinServer.ok(new JsonPrimitive(JsonParser.parseString(form.get("events")).getAsJsonArray().size()));
        } catch (RuntimeException e) {
            return StandinServer.refuse(1, "events is not a JSON array");
        }
    }
}
