/*
 * Receives billing results: paid purchases, failures per step, and every step's raw response code.
 */
package com.ln.google;

public interface BillingCallback {
    void paySuccess(String productId, String productForeignlyId, String purchaseToken, String orderId, boolean isFromSupplement);

    void payFailure(BillingStep step, int code, String msg);

    void billingStep(BillingStep step, String id, int code, String msg);
}
