// Stands in for the TikTok Business SDK's TTPurchaseEvent.
package com.tiktok.appevents.contents;

public final class TTPurchaseEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("Purchase");
    }
}
