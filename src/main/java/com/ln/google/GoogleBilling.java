/*
 * Defines the operations a billing backend must provide, plus a shared translation of Play
 * response codes into coarse outcome types. Subclasses pass each result to codeHandler and supply
 * success and failure branches through CodeCallback. GoogleBillingManager holds one subclass and
 * forwards calls to it.
 */
package com.ln.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

public abstract class GoogleBilling {
    /**
     * Set during construction from the overridable getVersion, before any subclass fields are
     * initialized.
     */
    private String version = getVersion();

    abstract void init(Activity activity, BillingCallback payCallback);

    /**
     * Splits a response code into one success kind and four failure kinds; a null callback makes
     * it a no-op. Example: USER_CANCELED calls onFailure(CANCEL, code), while an unlisted code
     * such as ITEM_ALREADY_OWNED falls to UNKNOWN.
     */
    void codeHandler(int code, CodeCallback callback) {
        if (callback == null) return;
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                callback.onSuccess(CodeType.SUCCESS, code);
                break;
            // Connection, availability, generic and network errors are all grouped as DISCONNECT.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                callback.onFailure(CodeType.DISCONNECT, code);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                callback.onFailure(CodeType.CANCEL, code);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                callback.onFailure(CodeType.UNSUPPORT, code);
                break;
            default:
                callback.onFailure(CodeType.UNKNOWN, code);
                break;
        }
    }

    abstract void queryPurchases(final Activity activity, String payKey, String orderId);

    abstract void handleConsume(String orderId, String purchaseToken);

    abstract void supplement();

    protected String getVersion() {
        return "8";
    }

    protected enum CodeType {
        SUCCESS,
        DISCONNECT,
        CANCEL,
        UNSUPPORT,
        UNKNOWN
    }

    interface CodeCallback {
        void onSuccess(CodeType type, int code);

        void onFailure(CodeType type, int code);
    }
}
