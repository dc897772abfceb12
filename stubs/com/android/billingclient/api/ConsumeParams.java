// Stands in for Google Play Billing's ConsumeParams.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    /**
     * The library's build requires the token; this one doesn't.
     */
    public ConsumeParams build() {
        return this;
    }
}
