// Stands in for Firebase Cloud Messaging's RemoteMessage: a push message's sender, data and notification body.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    public static final class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * Firebase builds messages from a Bundle; this constructor exists only in the stub.
     */
    public RemoteMessage(String from, Map<String, String> data, String body) {
        mFrom = from;
        mData = data;
        mNotification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }
}
