// Stands in for the TikTok Business SDK's TTBaseEvent: an event name with its properties.
package com.tiktok.appevents.base;

public class TTBaseEvent {
    private final String mName;
    private final String mProperties;

    protected TTBaseEvent(String name, String properties) {
        mName = name;
        mProperties = properties;
    }

    public static final class Builder {
        private final String mName;
        private final String mEventId;

        Builder(String name, String eventId) {
            mName = name;
            mEventId = eventId;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(mName, mEventId == null ? "" : "eventId=" + mEventId);
        }
    }

    public static Builder newBuilder(String name) {
        return new Builder(name, null);
    }

    public static Builder newBuilder(String name, String eventId) {
        return new Builder(name, eventId);
    }

    @Override
    public String toString() {
        return mName + " " + mProperties;
    }
}
