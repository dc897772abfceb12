// Stands in for the TikTok Business SDK's TTContentsEventConstants.
package com.tiktok.appevents.contents;

public final class TTContentsEventConstants {
    public enum Currency {
        CNY, USD
    }
}
