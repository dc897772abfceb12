// Stands in for Firebase Analytics: records and logs each event; the app instance id is made at run time.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    /** Each event logged, as "name params". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static FirebaseAnalytics sInstance;
    private final String mAppInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        String line = name + " " + params;
        events.add(line);
        Log.i("FirebaseAnalytics", line);
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(mAppInstanceId, null);
    }
}
