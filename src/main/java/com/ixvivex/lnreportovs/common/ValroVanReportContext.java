package com.ixvivex.lnreportovs.common;

import org.json.JSONObject;

/**
 * What the reports share: the zone set by the game, the user ids set after the fusion login and
 * the last role, which the online report sends.
 */
public class ValroVanReportContext {
    public static String game_zone_id;
    public static String fu_uid;
    public static String ln_uid;
    public static String ouid;
    public static JSONObject roleInfoJSONObj;
}
