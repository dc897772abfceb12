// Stands in for the TikTok Business SDK: records and logs each event tracked after initializeSdk and startTrack.
package com.tiktok;

import android.content.Context;
import android.util.Log;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TikTokBusinessSdk {
    /** Each event tracked, as "name properties". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static TTConfig sConfig;
    private static boolean sTracking;

    public enum LogLevel {
        INFO
    }

    public static final class TTConfig {
        private String mAppId;
        private String mTTAppId;

        /**
         * The context is ignored here.
         */
        public TTConfig(Context context) {
        }

        public TTConfig setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            mTTAppId = ttAppId;
            return this;
        }

        /**
         * These three setters do nothing here; the TikTok SDK turns on automatic purchase tracking
         * and debug mode and sets the log level.
         */
        public TTConfig enableAutoIapTrack() {
            return this;
        }

        public TTConfig openDebugMode() {
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            return this;
        }
    }

    public static void initializeSdk(TTConfig config) {
        sConfig = config;
        Log.i("TikTokBusinessSdk", "initialized for app " + config.mAppId + " / " + config.mTTAppId);
    }

    public static void startTrack() {
        sTracking = sConfig != null;
    }

    public static void trackTTEvent(EventName event) {
        trackTTEvent(TTBaseEvent.newBuilder(event.toString()).build());
    }

    public static void trackTTEvent(TTBaseEvent event) {
        if (!sTracking) {
            return;
        }
        events.add(event.toString());
        Log.i("TikTokBusinessSdk", event.toString());
    }
}
