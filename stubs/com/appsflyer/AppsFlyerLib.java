// Stands in for AppsFlyer's AppsFlyerLib: records and logs each event; no attribution server is reached, so every install is organic; the UID is made at run time and kept per install.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    /** Each event logged, as "name values". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener mConversionListener;
    private String mCustomerUserId;
    private String mUid;
    private boolean mFirstLaunch;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The dev key and context are ignored here; only the conversion listener is kept.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mConversionListener = listener;
        return this;
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    /**
     * Does nothing here; AppsFlyer turns on its debug logging.
     */
    public void setDebugLog(boolean debug) {
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        getAppsFlyerUID(context);
        Log.i("AppsFlyerLib", "start: uid " + mUid + ", customer " + mCustomerUserId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onSuccess();
            if (mConversionListener != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", mFirstLaunch);
                mFirstLaunch = false;
                mConversionListener.onConversionDataSuccess(data);
            }
        });
    }

    public String getAppsFlyerUID(Context context) {
        if (mUid == null) {
            SharedPreferences prefs = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
            mUid = prefs.getString("uid", null);
            if (mUid == null) {
                mUid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
                prefs.edit().putString("uid", mUid).apply();
                mFirstLaunch = true;
            }
        }
        return mUid;
    }

    /**
     * The listener is never called here, unlike AppsFlyer, which reports success or error to it.
     */
    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        String line = name + " " + values;
        events.add(line);
        Log.i("AppsFlyerLib", line);
    }
}
