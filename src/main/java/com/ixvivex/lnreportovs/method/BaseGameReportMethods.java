/*
 * Turns game-side report calls into payloads for the ReportManager singleton. Each public method
 * carries a ReportMethod name and takes an Activity, an event name and a JSON string, which it
 * parses before reading one or two fields. Most methods add the static fu_uid and ln_uid values
 * from ValroVanReportContext, wrap the result in a JSONArray and pass it to the matching
 * ReportManager method. Shared state sits in ValroVanReportContext: setRoleData and clientEvent
 * write roleInfoJSONObj, and the online timer started by startOnline or enter_game reads it on
 * every tick.
 */
package com.ixvivex.lnreportovs.method;

import android.app.Activity;
import android.util.Log;

import com.valrovan.sdk.common.FusionSdkContext;
import com.ixvivex.lnreportovs.annotation.ReportMethod;
import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.ixvivex.lnreportovs.manager.ReportManager;
import com.ixvivex.lnreportovs.manager.ReportOnlineTimeManager;
import com.ixvivex.lnreportovs.util.AndroidUtil;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明： 上报逻辑
 */

public class BaseGameReportMethods {
    /**
     * Log tag used by every handler below.
     */
    private String TAG = BaseGameReportMethods.class.getSimpleName();

    /**
     * 设置游戏区服ID，为空时使用SDK的服务器ID
     */
    @ReportMethod(name = "sendGameZoneId")
    public void sendGameZoneIdReport(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "sendGameZoneId be invoked - " + strJson);
        JSONObject jsonObject = new JSONObject(strJson);
        // getString throws JSONException when the key is absent, so only a present but empty id
        // reaches the fallback.
        String game_zone_id = jsonObject.getString("game_zone_id");
        if (game_zone_id.equals("") || game_zone_id.isEmpty()) {
            // An empty id is replaced by the SDK's serverId.
            game_zone_id = FusionSdkContext.serverId;
        }
        // Kept in a static field so that later reports can read the zone without having it passed
        // again.
        ValroVanReportContext.game_zone_id = game_zone_id;
        Log.i(TAG, "channelId - " + ValroVanReportContext.game_zone_id);
    }

    /**
     * 缓存设置角色信息
     */
    @ReportMethod(name = "setRoleData")
    public void setRoleData(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "setRoleData be invoked - " + strJson);
        JSONObject jsonObject = new JSONObject(strJson);
        // The ids are written into the caller's own object and overwrite any keys of the same name
        // it already had.
        jsonObject.put("fu_uid", ValroVanReportContext.fu_uid);
        jsonObject.put("ln_uid", ValroVanReportContext.ln_uid);
        jsonObject.put("ouid", ValroVanReportContext.ouid);
        // This cached object is what the online timer sends on each tick. It is also replaced when
        // clientEvent handles create_role, level_up or enter_game.
        ValroVanReportContext.roleInfoJSONObj = jsonObject;
        Log.i(TAG, "setRoleData - " + ValroVanReportContext.roleInfoJSONObj.toString());
    }

    /**
     * 开始在线上报
     */
    @ReportMethod(name = "startOnline")
    public void startOnline(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "startOnline be invoked - " + strJson);
        // The period passed is 2 * 60 * 1000 = 120000 ms. The listener reads roleInfoJSONObj when
        // it fires, not when it is created, so the latest cached role is sent each time.
        ReportOnlineTimeManager.getInstance().start(activity, 2 * 60 * 1000L, new ReportOnlineTimeManager.ScheduleListener() {
            @Override
            public void schedule() {
                // Each tick builds a new one-element array holding the current role object.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(ValroVanReportContext.roleInfoJSONObj);
                ReportManager.getInstance().sdkOnlineReport(activity, "", jsonArray);
            }
        });
    }

    /**
     * 用户操作事件上报
     */
    @ReportMethod(name = "clientEvent")
    public void clientEventReport(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "clientEvent be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        String event = jsonObject.getString("event");
        // These three role events carry a "data" array. Every other event carries a single "data"
        // object and is handled in the else branch.
        if (event.equals("create_role") || event.equals("level_up") || event.equals("enter_game")) {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < dataArray.length(); i++) {
                Log.e(TAG, "clientEvent-data-" + i);
                JSONObject dataJsonOjb = dataArray.getJSONObject(i);
                // Each element is copied by serialising and reparsing it, so the caller's input
                // array is left unchanged.
                JSONObject data = new JSONObject(dataJsonOjb.toString());
                data.put("time", AndroidUtil.getSecondTimestampTwo());
                data.put("fu_uid", ValroVanReportContext.fu_uid);
                data.put("ln_uid", ValroVanReportContext.ln_uid);
                data.put("ouid", ValroVanReportContext.ouid);
                // getString also returns numeric values as text, and Integer.valueOf then parses
                // it. For example, "12" or 12 becomes 12, while "12.5" throws
                // NumberFormatException.
                data.put("level", Integer.valueOf(data.getString("level")));
                // getLong accepts a number or numeric text, so "3500" becomes 3500, which is then
                // stored as a BigInteger. Text that is not numeric throws JSONException.
                data.put("power", BigInteger.valueOf(data.getLong("power")));
                jsonArray.put(data);
            }
            Log.i(TAG, "event - " + event);
            Log.i(TAG, "data - " + jsonArray.toString());
            // The whole array is reported at once, under the original event name.
            ReportManager.getInstance().clientEventReport(activity, event, "", jsonArray);
            // The last element becomes the cached role: with two data entries, index 1 is kept. An
            // empty data array makes getJSONObject(-1) throw, after the report has already been
            // sent.
            ValroVanReportContext.roleInfoJSONObj = jsonArray.getJSONObject(jsonArray.length() - 1);

            // Only enter_game starts the online timer here, with the same period and listener body
            // as startOnline.
            if (event.equals("enter_game")) {
                ReportOnlineTimeManager.getInstance().start(activity, 2 * 60 * 1000L, new ReportOnlineTimeManager.ScheduleListener() {
                    @Override
                    public void schedule() {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(ValroVanReportContext.roleInfoJSONObj);
                        ReportManager.getInstance().sdkOnlineReport(activity, "", jsonArray);
                    }
                });
            }
        } else {
            // For other events the data object is modified in place. No time field is added here,
            // and the cached role is not updated.
            JSONObject dataJsonOjb = jsonObject.getJSONObject("data");
            JSONArray jsonArray = new JSONArray();
            dataJsonOjb.put("fu_uid", ValroVanReportContext.fu_uid);
            dataJsonOjb.put("ln_uid", ValroVanReportContext.ln_uid);
            dataJsonOjb.put("ouid", ValroVanReportContext.ouid);
            // The level and power conversions match the array branch, so the same input formats
            // are accepted or rejected.
            dataJsonOjb.put("level", Integer.valueOf(dataJsonOjb.getString("level")));
            dataJsonOjb.put("power", BigInteger.valueOf(dataJsonOjb.getLong("power")));
            Log.i(TAG, "event - " + event);
            Log.i(TAG, "data - " + dataJsonOjb.toString());
            jsonArray.put(dataJsonOjb);
            ReportManager.getInstance().clientEventReport(activity, event, "", jsonArray);
        }
    }


    /**
     * SDK登陆成功
     */
    @ReportMethod(name = "sdkLoginSuccess")
    public void loginSuccessReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "sdkLoginSuccess-" + "loginSuccess be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // This handler reads the key "Ping" with a capital P, as do face, creat_finish,
        // clickStartBtn, LoginPanel, finishServer and enter_game. version_detection and initialize
        // read the lowercase "ping" key.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Only fu_uid and ln_uid go into this payload, not ouid.
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "sdkLoginSuccess" + "-" + "loginSuccess" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        // The Ping value is forwarded alongside the one-element uid array.
        ReportManager.getInstance().loginSuccessReport(activity, Ping, jsonArray);
    }

    /**
     * 进入脸部捕捉页面
     */
    @ReportMethod(name = "face")
    public void facePageReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "face" + "-" + "face_page be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // Same shape as the login report: a "Ping" value plus one object holding fu_uid and
        // ln_uid.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "face" + "-" + "face_page" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().facePageReport(activity, Ping, jsonArray);
    }

    /**
     * 捏脸完成上报
     */
    @ReportMethod(name = "creat_finish")
    public void createFinishReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "creat_finish" + " be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // Follows the same steps as the face handler, only forwarding to createFinishReport.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "creat_finish" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().createFinishReport(activity, Ping, jsonArray);
    }


    /**
     * 版本检测页面上报
     */
    @ReportMethod(name = "version_detection")
    public void versionDetectionReport(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "version_detection" + " be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // Lowercase "ping" key. If the JSON has only "Ping", getString throws JSONException.
        String ping = jsonObject.getString("ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "version_detection" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().versionDetectionReport(activity, ping, jsonArray);
    }

    /**
     * 点击开始游戏
     */
    @ReportMethod(name = "clickStartBtn")
    public void roleCreatePageReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "clickStartBtn-" + "clickStartBtn be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // The method name refers to role creation, but the handler is registered as clickStartBtn
        // and forwards to roleCreatePageReport.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "roleCreatePageReport" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().roleCreatePageReport(activity, Ping, jsonArray);
    }

    /**
     * 启动上报
     */
    @ReportMethod(name = "initialize")
    public void initializeReport(final Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "initialize be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // Also reads lowercase "ping".
        String ping = jsonObject.getString("ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Log.i(TAG, "initialize" + "-" + uidJSONObj.toString());
        ReportManager.getInstance().initializeReport(activity, ping, jsonArray);
    }

    /**
     * 选择服务器
     */
    @ReportMethod(name = "LoginPanel")
    public void selectServerReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "LoginPanel be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // The method is named for server selection but registered as LoginPanel; the payload
        // matches the other Ping-based handlers.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "LoginPanel" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().selectServerReport(activity, Ping, jsonArray);
    }

    /**
     * 完成选服上报
     */
    @ReportMethod(name = "finishServer")
    public void finishServerReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "finishServer be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // Reads "Ping" and sends the same two ids as the handlers above.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "finishServerReport" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().finishServerReport(activity, Ping, jsonArray);
    }

    /**
     * 进入游戏
     */
    @ReportMethod(name = "enter_game")
    public void enterGameReport(Activity activity, String eventName, String strJson) throws JSONException {
        Log.i(TAG, "enter_game be invoked");
        JSONObject jsonObject = new JSONObject(strJson);
        // This handler only sends the enter_game page report. It does not start the online timer,
        // unlike the enter_game branch of clientEvent.
        String Ping = jsonObject.getString("Ping");
        JSONObject uidJSONObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        uidJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        uidJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, "enterGameReport" + "-" + uidJSONObj.toString());
        jsonArray.put(uidJSONObj);
        ReportManager.getInstance().enterGameReport(activity, Ping, jsonArray);
    }

}
