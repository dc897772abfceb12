package com.valrovan.sdk.tracecheck.bean;

/**
 * The kinds of trace entries; each one is a tab of the result list, titled by its string.
 */
public enum TraceType {
    GAME_LOG("ln_trackcheck_string_sdk_interface"),
    AF_LOG("ln_trackcheck_string_trace_event_for_af"),
    SDK_LOG("ln_trackcheck_string_trace_event_for_stat_sdk");

    public final String titleRes;

    TraceType(String titleRes) {
        this.titleRes = titleRes;
    }
}
