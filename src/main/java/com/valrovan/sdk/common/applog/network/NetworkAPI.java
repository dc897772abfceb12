package com.valrovan.sdk.common.applog.network;

import android.content.Context;

import com.google.gson.Gson;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.applog.network.http.HttpCallback;
import com.valrovan.sdk.common.applog.network.http.Result;
import com.valrovan.sdk.common.applog.network.response.ActivateResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.oknet.OkHttpUtil;
import com.valrovan.sdk.util.AndroidUtil;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event module's two calls to the fusion host, one at a time on a background thread; the
 * callback runs there too.
 */
public class NetworkAPI {
    private static final String ACTIVATE = "/sdk/event/activate";
    private static final String REPORT = "/sdk/event/report";
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void activate(Context context, HttpCallback<ActivateResponse> callback) {
        EventRequest request = new EventRequest(ACTIVATE, FusionSdkContext.fusionAppKey);
        request.device_id = AndroidUtil.getOverSeaUniqueID(context);
        post(context, request, ActivateResponse.class, callback);
    }

    /** Sends the events (a JSON array) for the app named by appKey. */
    public static void report(Context context, String appKey, String jsonBody, HttpCallback<String> callback) {
        EventRequest request = new EventRequest(REPORT, appKey);
        request.events = jsonBody;
        post(context, request, String.class, callback);
    }

    private static <T> void post(final Context context, final EventRequest request, final Class<T> type, final HttpCallback<T> callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result<T> result;
                try {
                    JSONObject reply = new JSONObject(OkHttpUtil.getInstance(context).doPost(request));
                    if (reply.optInt("ret", -1) != 0) {
                        result = Result.failure(reply.optString("msg"));
                    } else if (type == String.class) {
                        result = Result.success(type.cast(reply.optString("msg")));
                    } else {
                        result = Result.success(new Gson().fromJson(reply.optString("data"), type));
                    }
                } catch (Exception e) {
                    result = Result.failure(String.valueOf(e.getMessage()));
                }
                callback.onResponse(result);
            }
        });
    }

    private static class EventRequest extends BaseRequest {
        private String device_id;
        private String events;

        EventRequest(String path, String appKey) {
            setApiUrl(path);
            setAppsecret(appKey);
            setTime(String.valueOf(System.currentTimeMillis()));
        }
    }
}
