package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvivex.lnreportovs.annotation.ReportMethod;
import com.ixvivex.lnreportovs.common.ValroVanReportContext;
import com.ixvivex.lnreportovs.manager.ReportOnlineTimeManager;
import com.ixvivex.lnreportovs.method.BaseGameReportMethods;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.applog.manager.ModuleManager;
import com.valrovan.sdk.util.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Carries the SDK's reports to the report methods (by their ReportMethod name) and its role, pay
 * and app data to the event module.
 */
public class AssistSdkManager {
    private static final String TAG = "AssistSdkManager";
    private static AssistSdkManager sInstance;

    private final Map<String, Method> mMethods = new HashMap<>();
    private final Map<String, Object> mTargets = new HashMap<>();

    private AssistSdkManager() {
        for (Object target : new Object[]{new BaseGameReportMethods(), this}) {
            for (Method method : target.getClass().getMethods()) {
                ReportMethod report = method.getAnnotation(ReportMethod.class);
                if (report != null) {
                    mMethods.put(report.name(), method);
                    mTargets.put(report.name(), target);
                }
            }
        }
    }

    public static synchronized AssistSdkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssistSdkManager();
        }
        return sInstance;
    }

    public void init(Activity activity, Properties properties) {
        ModuleManager.getInstance().activate(activity);
    }

    /**
     * Calls the report method named name with (activity, name, json); a name with no method, or
     * a method that fails, is only logged.
     */
    public void reportMethod(Activity activity, String name, String json) {
        Method method = mMethods.get(name);
        if (method == null) {
            LogUtil.Info.i(TAG, "no report method: " + name);
            return;
        }
        try {
            method.invoke(mTargets.get(name), activity, name, json);
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "report " + name + " failed: " + (e.getCause() == null ? e : e.getCause()));
        }
    }

    /** The user ids of the fusion login, which later reports carry. */
    @ReportMethod(name = "setUid")
    public void setUid(Activity activity, String eventName, String json) throws Exception {
        JSONObject uid = new JSONObject(json);
        ValroVanReportContext.fu_uid = uid.optString("fu_uid");
        ValroVanReportContext.ln_uid = uid.optString("ln_uid");
        ValroVanReportContext.ouid = uid.optString("ouid");
    }

    public void applicationReportMethod(Context context, String name, String json) {
        logEvent(context, name, json);
    }

    public void onCollectData(Activity activity, JSONObject data) {
        logEvent(activity, "role_data", data.toString());
    }

    public void onPay(Activity activity, JSONObject data) {
        logEvent(activity, "pay", data.toString());
    }

    public Object invokeMethod(Activity activity, String method, String param) {
        return null;
    }

    private void logEvent(Context context, String name, String json) {
        ModuleManager.getInstance().logEvent(context, FusionSdkContext.fusionAppKey, name, json);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onExit(Activity activity) {
        ReportOnlineTimeManager.getInstance().stop();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
