/*
 * Drives AssistSdkManager.reportMethod with method names and JSON argument strings, then checks
 * what the report module posts to StandinServer's event path. setUp initialises the manager with
 * empty Properties and waits until ModuleManager's private events field is set, read by
 * reflection. tearDown destroys the ReportRetryManager singleton so its retries do not carry into
 * the next test. Sent events are found by parsing each posted form's events array and matching the
 * event name plus a marker string inside the properties text.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.valrovan.official.logic.ReportRetryManager;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.sdk.FusionTests;
import com.valrovan.sdk.common.applog.manager.ModuleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AssistSdkManagerTest {
    private Activity activity;
    private AssistSdkManager manager;

    @Before
    public void setUp() {
        activity = FusionTests.activity();
        manager = AssistSdkManager.getInstance(activity);
        manager.init(activity, new Properties());
        FusionTests.await(() -> ReflectionHelpers.getField(ModuleManager.getInstance(), "events") != null);
    }

    @After
    public void tearDown() {
        ReportRetryManager.getInstance().destroy();
    }

    @Test
    public void zoneAndRoleEventReachTheServerWithTheLoginIds() {
        // The calls run in order: an empty zone call, then the login ids, then zone 7, so the
        // later clientEvent is expected to carry the last zone and those ids.
        manager.reportMethod(activity, "splash_screen", "");
        manager.reportMethod(activity, "sendGameZoneId", "{}");
        manager.reportMethod(activity, "setUid", "{\"fu_uid\":\"fu-1\",\"ln_uid\":\"ln-1\",\"ouid\":\"o-1\"}");
        manager.reportMethod(activity, "sendGameZoneId", "{\"game_zone_id\":\"7\"}");
        manager.reportMethod(activity, "clientEvent", "{\"event\":\"enter_game\",\"data\":[{\"role_id\":\"r-77\",\"level\":\"3\",\"power\":\"1200\"}]}");
        // The role id r-77 is the marker, so only this test's enter_game event is picked even if
        // earlier tests posted events with the same name.
        JsonObject properties = awaitEvents("enter_game", "r-77", 1).get(0);
        assertEquals("7", properties.get("game_zone_id").getAsString());
        JsonObject role = properties.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("fu-1", role.get("fu_uid").getAsString());
        assertEquals("o-1", role.get("ouid").getAsString());
        // The level goes in as the string "3" and is read back as the integer 3.
        assertEquals(3, role.get("level").getAsInt());
    }

    @Test
    public void eventThatActivateDidNotAllowIsNotSent() {
        // open_chest is expected to be dropped while level_up goes through. Waiting for level_up
        // first gives the module time to post before open_chest is checked once for absence.
        manager.reportMethod(activity, "clientEvent", "{\"event\":\"open_chest\",\"data\":{\"role_id\":\"r-88\",\"level\":\"2\",\"power\":\"5\"}}");
        manager.reportMethod(activity, "clientEvent", "{\"event\":\"level_up\",\"data\":[{\"role_id\":\"r-88\",\"level\":\"3\",\"power\":\"5\"}]}");
        awaitEvents("level_up", "r-88", 1);
        assertTrue(events("open_chest", "r-88").isEmpty());
    }

    @Test
    public void officialLayerReachesTheDispatchByReflection() {
        // The official layer's ReflexUtil reaches the same dispatch by reflection. The zone id is
        // asserted with no wait, so it is in ValroVanReportContext as soon as the call returns.
        ReflexUtil.getInstance(activity).reportMethod("registerOptIn", "{\"type\":\"0\"}");
        ReflexUtil.getInstance(activity).reportMethod("sendGameZoneId", "{\"game_zone_id\":\"9\"}");
        assertEquals("9", ValroVanReportContext.game_zone_id);
    }

    /** The properties of each event named name whose text holds marker, oldest first. */
    private static List<JsonObject> events(String name, String marker) {
        // Each form holds its events as a JSON array string, and properties is itself a JSON
        // string. It is matched as text first and parsed only on a match. Forms are scanned in the
        // order StandinServer received them.
        List<JsonObject> found = new ArrayList<>();
        for (Map<String, String> form : StandinServer.received("/sdk/event/report")) {
            for (JsonElement event : JsonParser.parseString(form.get("events")).getAsJsonArray()) {
                String properties = event.getAsJsonObject().get("properties").getAsString();
                if (name.equals(event.getAsJsonObject().get("name").getAsString()) && properties.contains(marker)) {
                    found.add(JsonParser.parseString(properties).getAsJsonObject());
                }
            }
        }
        return found;
    }

    /**
     * Polls until at least count matches exist, then reads the list again, so the result may hold
     * more than count.
     */
    private static List<JsonObject> awaitEvents(String name, String marker, int count) {
        FusionTests.await(() -> events(name, marker).size() >= count);
        return events(name, marker);
    }
}
