// Stands in for Google Play Billing 8's BillingClient: no store here, so it answers unpaid (a purchase flow ends USER_CANCELED, a purchase query finds none); only a test may set it to paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static boolean sPaid;
    private static final List<Purchase> sOwned = new ArrayList<>();

    /** For tests only: a paid store completes each purchase flow; either way it starts with nothing owned. */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
        sOwned.clear();
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener mListener;
    private boolean mReady;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        mListener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient enableAutoServiceReconnection() {
        return this;
    }

    /**
     * No check here. The library's build throws when no purchases listener was set or pending
     * purchases were not enabled.
     */
    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * This stub always connects with OK on the main thread and never calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, "Connected to the stand-in store"));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = ready();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : mReady ? params.products : Collections.<QueryProductDetailsParams.Product>emptyList()) {
            // Every requested id is offered at one fixed price, whereas the real store returns
            // only products it knows.
            found.add(new ProductDetails(product.productId, "USD 0.99"));
        }
        mMain.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = ready();
        if (result.getResponseCode() != BillingResponseCode.OK) return result;
        ProductDetails details = params.products.get(0).productDetails;
        Log.i("BillingClient", "Purchase of " + details.productId + " for " + details.price + (sPaid ? ": paid" : ": unpaid, cancelled"));
        // The launch result is OK even when unpaid; the USER_CANCELED answer reaches only the
        // listener. No purchase screen is shown.
        if (!sPaid) {
            mMain.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment in the stand-in store"), null));
            return result;
        }
        Purchase purchase = new Purchase(details.productId, UUID.randomUUID().toString(), params.accountId, params.profileId);
        sOwned.add(purchase);
        mMain.post(() -> mListener.onPurchasesUpdated(result, Collections.singletonList(purchase)));
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = ready();
        List<Purchase> owned = mReady ? new ArrayList<>(sOwned) : Collections.<Purchase>emptyList();
        mMain.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = ready();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
            for (Purchase purchase : sOwned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    sOwned.remove(purchase);
                    result = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult answer = result;
        mMain.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    private BillingResult ready() {
        return mReady ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
