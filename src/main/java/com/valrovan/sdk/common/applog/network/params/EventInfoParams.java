package com.valrovan.sdk.common.applog.network.params;

/**
 * One event as it is sent: its name, its properties (JSON text) and when it happened, in ms.
 */
public class EventInfoParams {
    private final String name;
    private final String properties;
    private final long time;

    public EventInfoParams(String name, String properties, long time) {
        this.name = name;
        this.properties = properties;
        this.time = time;
    }
}
