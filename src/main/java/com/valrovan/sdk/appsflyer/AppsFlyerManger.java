/*
 * Connects the app to AppsFlyer through one lazily created instance. init reads the dev key from
 * ConfigWrapper and registers a conversion listener. If conversion data fails, init is retried on
 * the main thread after a 1000 ms delay. start sets the customer user id, starts tracking and logs
 * a "launch" event. Every callback outcome goes through afReportInit, which packs it as JSON and
 * hands it to AssistSdkManager under the type "afReport". init must run before start, because
 * start reads the mDevKey that init stores.
 */
package com.valrovan.sdk.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接 appsFlyer 的类
 */
public class AppsFlyerManger {
    private static final String TAG = "AppsFlyerManger";
    /**
     * Written by init and read by start; it stays null if start is called first.
     */
    private String mDevKey;
    /**
     * 配置中 devKey 的键名
     */
    private static final String APPSFLYER_TOKEN = "af_appToken";

    /**
     * 懒加载版实例对象
     */
    public static AppsFlyerManger getInstance() {
        // The holder class is initialized on the first call only, so the JVM's
        // class-initialization rules give one shared instance without explicit locking.
        return InstanceHolder.INSTANCE;
    }

    private AppsFlyerManger() { }

    private static final class InstanceHolder {
        static final AppsFlyerManger INSTANCE = new AppsFlyerManger();
    }

    /**
     * appsflyer初始化，获取转化数据失败时延迟重试
     */
    public void init(final Context context) {
        // Falls back to an empty key when the config has no af_appToken entry, and each retry
        // reads it again.
        mDevKey = ConfigWrapper.getInstance().get(APPSFLYER_TOKEN, "");
        AppsFlyerLib.getInstance().init(mDevKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Throws NullPointerException when the data has no af_status, so no report is sent
                // for that callback.
                String status = Objects.requireNonNull(conversionData.get("af_status")).toString();
                // initType "1" marks conversion success. The same code is also used by start's
                // onError, where status is empty and the error text goes in strResult.
                afReportInit(context, "1", status, conversionData, "");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                afReportInit(context, "0", "", null, errorMessage);
                // mRetryCount is never reset, so across the whole lifetime of the singleton there
                // are at most three delayed re-inits. Each one re-registers this listener.
                if (mRetryCount < MAX_RETRY_COUNT) {
                    mRetryCount++;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(context);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        }, context);
    }

    private int mRetryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Bound to the main looper, so retries run on the main thread whatever thread the failure
     * callback came from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * 启动 appsflyer 并上报打开游戏的 launch 事件
     */
    public void start(final Context context, boolean isDebuger) {
        // The same device id is also reported as "lnid" by afReportInit.
        AppsFlyerLib.getInstance().setCustomerUserId(AndroidUtil.getUniqueID(context));
        AppsFlyerLib.getInstance().start(context, mDevKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                afReportInit(context, "2", "", null, "");
            }

            @Override
            public void onError(int responseCode, String responseDescription) {
                afReportInit(context, "1", "", null, "code:" + responseCode + ",msg:" + responseDescription);
            }
        });
        AppsFlyerLib.getInstance().setDebugLog(isDebuger);
        // Logged right after start is called, without waiting for start's listener to report
        // success or failure.
        AppsFlyerLib.getInstance().logEvent(context, "launch", null, null);
        Log.e(TAG, "appsflyer-" + "打开游戏-launch");
        LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG, "launch", "AppsFlyerLib 上报启动事件");
    }


    /**
     * 核心callback返回上报
     *
     * @param initType 核心回调执行类型
     * @param status   核心回调获取到的数据
     */
    private void afReportInit(Context context, String initType, String status, Map<String, Object> conversionData, String
            strResult) {
        // Report types in use: "0" means conversion failed, "1" means conversion success or start
        // error, and "2" means start success.
        Log.e("afsdk", "status-" + status);
        Log.e("afsdk", "initType-" + initType);
        Log.e("afsdk", "strResult-" + strResult);
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("af_init_type", initType);
            resJson.put("lnid", AndroidUtil.getUniqueID(context));
            resJson.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            resJson.put("af_status", status);
            resJson.put("af_init_time", AndroidUtil.getSecondTimestampTwo());
            // Holds the conversion map as JSON text when present and the strResult text otherwise.
            resJson.put("af_init_result", conversionData == null ? strResult : new JSONObject(conversionData).toString());
            // The report is sent only if every put succeeded; a JSONException skips it after
            // printing the trace.
            valroVanReportMethod(context, "afReport", resJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 AssistSdkManager 上报数据
     */
    private void valroVanReportMethod(Context context, String type, String data) {
        // Any exception from the report call is logged and swallowed, so reporting never breaks
        // the AppsFlyer callbacks. String.valueOf keeps a null message from failing the log call.
        try {
            AssistSdkManager.getInstance(context).applicationReportMethod(context, type, data);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

}
