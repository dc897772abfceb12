/*
 * Sets up the trace-check SDK with a fixed configuration of overseas mode and debug logging, while
 * data collection is switched on or off by a manifest meta-data flag read at init time.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.core.utils.PackageUtils;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.utils.LogUtils;

public class TraceCheckManager {

    /**
     * Manifest meta-data key whose value decides whether collection is enabled.
     */
    private static final String KEY_FUSION_USE_TRACE_CHECK_TOOL = "LN_FUSION_USE_TRACE_CHECK_TOOL";

    public static void init(Context context) {
        LNTraceCheckSDK.init(new Config.Builder()
                                .with(context)
                                .isOversea(true)
                                .isCollectionEnabled(isTraceCheckToolEnabled(context))
                                .logDebug(true)
                                .build());
    }

    /**
     * Checks if the Trace Check Tool is enabled based on meta-data in the manifest.
     */
    private static boolean isTraceCheckToolEnabled(Context context) {
        String useTraceCheckTool = PackageUtils.getMetaData(context, KEY_FUSION_USE_TRACE_CHECK_TOOL);
        // A missing key disables collection.
        if (useTraceCheckTool == null) {
            LogUtils.w("TraceCheckManager Meta-data for Trace Check Tool is not configured, defaulting to false.");
            return false;
        }
        // The string "true" is the expected format for enabling.
        boolean isEnabled = "true".equalsIgnoreCase(String.valueOf(useTraceCheckTool));
        LogUtils.i("TraceCheckManager Trace Check Tool is " + (isEnabled ? "enabled" : "disabled"));
        return isEnabled;
    }
}
