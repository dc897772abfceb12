/*
 * Turns each report into one event for the fusion event module. The public methods differ only in
 * the event name they hand to send, and clientEventReport lets the caller choose that name. send
 * builds the properties from the shared game zone, the ping and the data array, turns them into a
 * string and logs them under the fusion app key. The zone is read from ValroVanReportContext at
 * send time, so a report sent before the game sets the zone carries none.
 */
package com.ixvivex.lnreportovs.manager;

import android.app.Activity;

import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.applog.manager.ModuleManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each report is one named event of the event module; its properties are the game zone, the
 * ping and the report's data.
 */
public class ReportManager {
    /**
     * One eager instance; the class has no fields of its own, so all callers share the same
     * stateless sender.
     */
    private static final ReportManager sInstance = new ReportManager();

    public static ReportManager getInstance() {
        return sInstance;
    }

    public void sdkOnlineReport(Activity activity, String ping, JSONArray data) {
        send(activity, "sdk_online", ping, data);
    }

    public void clientEventReport(Activity activity, String event, String ping, JSONArray data) {
        send(activity, event, ping, data);
    }

    public void loginSuccessReport(Activity activity, String ping, JSONArray data) {
        send(activity, "sdk_login_success", ping, data);
    }

    public void facePageReport(Activity activity, String ping, JSONArray data) {
        send(activity, "face_page", ping, data);
    }

    public void createFinishReport(Activity activity, String ping, JSONArray data) {
        send(activity, "create_finish", ping, data);
    }

    public void versionDetectionReport(Activity activity, String ping, JSONArray data) {
        send(activity, "version_detection", ping, data);
    }

    public void roleCreatePageReport(Activity activity, String ping, JSONArray data) {
        send(activity, "role_create_page", ping, data);
    }

    public void initializeReport(Activity activity, String ping, JSONArray data) {
        send(activity, "initialize", ping, data);
    }

    public void selectServerReport(Activity activity, String ping, JSONArray data) {
        send(activity, "select_server", ping, data);
    }

    public void finishServerReport(Activity activity, String ping, JSONArray data) {
        send(activity, "finish_server", ping, data);
    }

    public void enterGameReport(Activity activity, String ping, JSONArray data) {
        send(activity, "enter_game", ping, data);
    }

    /**
     * A JSONException while building the properties is printed and the event is dropped; the
     * caller is not told. If game_zone_id is still null, JSONObject.put removes the key instead of
     * storing a null, so the event goes out without a zone.
     */
    private void send(Activity activity, String event, String ping, JSONArray data) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("game_zone_id", ValroVanReportContext.game_zone_id);
            properties.put("ping", ping);
            properties.put("data", data);
            // The properties go as one string, e.g. {"game_zone_id":"3","ping":"45","data":[...]},
            // and the event name is the one chosen by the calling method.
            ModuleManager.getInstance().logEvent(activity, FusionSdkContext.fusionAppKey, event, properties.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
