package com.valrovan.sdk.common.applog.network.response;

/**
 * The activate reply: the report switch (1 = open) and the names of the events that may be sent.
 */
public class ActivateResponse {
    private int status;
    private String[] events;

    public int getStatus() {
        return status;
    }

    public String[] getEvents() {
        return events;
    }
}
