// Stands in for the TikTok Business SDK's TTCheckoutEvent.
package com.tiktok.appevents.contents;

public final class TTCheckoutEvent {
    public static TTContentsEvent.Builder newBuilder() {
        return new TTContentsEvent.Builder("Checkout");
    }
}
