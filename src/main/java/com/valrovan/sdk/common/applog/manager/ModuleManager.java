/*
 * Singleton that gates custom event reporting behind a server-supplied allow list. activate sends
 * an activation request, stores the returned status in ConfigWrapper under key 16 and keeps the
 * returned event names. logEvent drops an event unless reporting is switched on in ConfigWrapper,
 * activate has already delivered a non-empty list naming it, and its properties are a non-empty
 * JSON string. An accepted event is wrapped in a one-element list, serialized with Gson and sent
 * through NetworkAPI.report. Events logged before activate's response arrives are dropped.
 */
package com.valrovan.sdk.common.applog.manager;

import android.content.Context;

import com.valrovan.sdk.common.applog.config.ConfigWrapper;
import com.valrovan.sdk.common.applog.network.NetworkAPI;
import com.valrovan.sdk.common.applog.network.http.HttpCallback;
import com.valrovan.sdk.common.applog.network.http.Result;
import com.valrovan.sdk.common.applog.network.params.EventInfoParams;
import com.valrovan.sdk.common.applog.network.response.ActivateResponse;
import com.valrovan.sdk.common.core.utils.GsonUtil;
import com.valrovan.sdk.common.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleManager {
    /**
     * Null until the first successful activate; each success replaces the whole array, and a
     * failed activate keeps the earlier list.
     */
    private String[] events;

    public static ModuleManager getInstance() {
        return ModuleManagerHolder.INSTANCE;
    }

    /**
     * Activate and fetch the list of allowed events.
     */
    public void activate(Context context) {
        // Report activate
        NetworkAPI.activate(context, new HttpCallback<ActivateResponse>() {
            @Override
            public void onResponse(Result<ActivateResponse> result) {
                if (result.isSucceed() && result.getData() != null) {
                    LogUtil.i("activate success:" + result.getData().getStatus());
                    ConfigWrapper.getInstance().put(16, result.getData().getStatus());
                    events = result.getData().getEvents();
                    LogUtil.i("events:" + Arrays.toString(events));
                } else {
                    LogUtil.i("activate failed:" + result.error());
                }
            }
        });
    }

    /**
     * Log event.
     *
     */
    public void logEvent(Context context, String appKey, String eventName, String properties) {
        if (!ConfigWrapper.getInstance().isOpenEventReport()) {
            LogUtil.w("logEvent failed, event report is closed");
            return;
        }
        if (events == null || events.length == 0) {
            LogUtil.e("logEvent failed, event list is empty");
            return;
        }
        boolean isAllowed = false;
        // Matching is exact and case-sensitive; for example "Login" is rejected when the list
        // holds only "login".
        for (String event : events) {
            if (event.equals(eventName)) {
                isAllowed = true;
                break;
            }
        }
        if (!isAllowed) {
            LogUtil.w("logEvent failed, event is not allowed");
            return;
        }
        LogUtil.e("logEvent, name:" + eventName + ", properties:" + properties);

        // Empty properties are rejected before the JSON check; a null here would throw instead.
        if (properties.isEmpty() || !GsonUtil.getInstance().isJsonString(properties)) {
            LogUtil.e("logEvent failed, properties is not json string");
            return;
        }

        // The event time is taken when logEvent is called, not when the report reaches the server.
        long displayTime = System.currentTimeMillis();
        EventInfoParams param = new EventInfoParams(eventName, properties, displayTime);
        List<EventInfoParams> list = new ArrayList<>();
        list.add(param);

        // Report logEvent
        NetworkAPI.report(context, appKey, GsonUtil.getInstance().toJsonString(list), new HttpCallback<String>() {
            @Override
            public void onResponse(Result<String> result) {
                if (result.isSucceed()) {
                    LogUtil.i("logEvent success");
                } else {
                    LogUtil.i("logEvent failed:" + result.error());
                }
            }
        });
    }

    /**
     * The instance is created on the first getInstance call, when this holder class is
     * initialised, so only one is ever built.
     */
    private static class ModuleManagerHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }
}
