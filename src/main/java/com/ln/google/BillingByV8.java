/*
 * Drives Google Play one-time (in-app) purchases through a BillingClient and reports each stage to
 * a BillingCallback. init builds the client and connects, and a successful setup triggers
 * supplement, which re-reads purchases still owned. queryPurchases fetches product details and
 * hands them to launchPay, which tags the flow with the caller's order id; the outcome returns
 * through the purchases-updated listener. Both that listener and supplement feed processPurchase,
 * which caches purchased items by order id in mPurchasesMap until handleConsume consumes them and
 * drops the entry. init must run first: supplement and queryPurchases return at once while the
 * client is null, and handleConsume only reports a disconnected step.
 */
package com.ln.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BillingByV8 extends GoogleBilling implements BillingClientStateListener {
    private static final String TAG = "BillingByV8";
    /**
     * Purchased items keyed by the order id recovered in parseOrderId. processPurchase fills it,
     * handleConsume reads it when no token is given, and a successful consume clears that order's
     * entry. A repeated order id replaces the earlier purchase.
     */
    private final LinkedHashMap<String, Purchase> mPurchasesMap = new LinkedHashMap<>();
    private BillingClient mBillingClient;
    /**
     * Set by init and used by the later reports; each use is null-checked, so a null callback
     * silences reports.
     */
    private BillingCallback mPayCallback;
    /**
     * Limits setup failures to one automatic reconnect: set on the first failure, cleared on
     * success.
     */
    private boolean isConnectionRetry = false;

    @Override
    public void init(Activity activity, final BillingCallback payCallback) {
        this.mPayCallback = payCallback;

        // Pending one-time purchases are enabled, so processPurchase has to handle the PENDING
        // state as well as PURCHASED.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // The raw PAY result is reported before it is classified, so every update
                        // yields a billingStep even when it then fails.
                        if(payCallback != null) {
                            payCallback.billingStep(BillingStep.PAY, "", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                            @Override
                            public void onSuccess(CodeType type, int responseCode) {
                                // An OK result with no purchases is still treated as a payment
                                // failure.
                                if (purchases != null && !purchases.isEmpty()) {
                                    for (Purchase purchase : purchases) {
                                        // Each purchase is handled on its own; these come from a
                                        // live purchase flow, so isFromSupplement is false.
                                        processPurchase(purchase, false);
                                    }
                                } else {
                                    if (payCallback != null) {
                                        payCallback.payFailure(BillingStep.PAY, responseCode, "purchases list is empty.");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(CodeType type, int responseCode) {
                                if (payCallback != null) {
                                    payCallback.payFailure(BillingStep.PAY, responseCode, type.toString());
                                }
                            }
                        });
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();
        // Connecting is asynchronous; the outcome arrives in onBillingSetupFinished.
        connect();
    }

    private void connect() {
        // Skips starting a connection when the client is absent or already ready, so repeated
        // calls don't restart a live connection.
        if (mBillingClient != null && !mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if(mPayCallback != null) {
            mPayCallback.billingStep(BillingStep.INIT, "", billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
        // Example: the first failure sets the flag and calls connect once more; if that also fails
        // the flag is already true, so no further attempt is made until a success clears it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Billing Service Connected");
            isConnectionRetry = false;
            // Once connected, purchases made earlier but not yet consumed are delivered again
            // through supplement.
            supplement();
        } else {
            Log.e(TAG, "Billing Service Connection Failed: " + billingResult.getDebugMessage());
            if (!isConnectionRetry) {
                isConnectionRetry = true;
                connect();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged; reconnecting is left to the auto reconnection set in init and to the
        // connect calls in the other methods.
        Log.d(TAG, "Billing Service Disconnected");
    }

    @Override
    protected String getVersion() {
        // Read by GoogleBillingManager for its log. It must not use instance fields, because
        // GoogleBilling's field initializer calls it during construction.
        return "v8";
    }

    private String parseOrderId(Purchase purchase) {
        String orderId = "";
        if (purchase.getAccountIdentifiers() != null) {
            orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            if (TextUtils.isEmpty(orderId)) {
                orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
        }
        return orderId;
    }

    private void processPurchase(Purchase purchase, boolean isFromSupplement) {
        String orderId = parseOrderId(purchase);
        // Only PURCHASED items are cached and passed to paySuccess; the step is tagged SUPPLEMENT
        // or PAY by where the purchase came from.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (mPayCallback != null) {
                mPayCallback.billingStep(isFromSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY, orderId, 0, "Purchase Success: " + purchase.getPurchaseState());
                // Cached before paySuccess so that a handleConsume called from inside that
                // callback can still find the token; caching happens only when a callback is
                // registered.
                mPurchasesMap.put(orderId, purchase);
                // Only the first product of the purchase is reported.
                mPayCallback.paySuccess(orderId, purchase.getProducts().get(0), purchase.getPurchaseToken(), orderId, isFromSupplement);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases are reported with code 0 but are neither cached nor passed to
            // paySuccess.
            Log.d(TAG, "Purchase is pending: " + orderId);
            if (mPayCallback != null) {
                mPayCallback.billingStep(isFromSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY, orderId, 0, "Purchase Pending");
            }
        } else {
            if (mPayCallback != null) {
                // Any other state, such as UNSPECIFIED_STATE, is reported with code 6 and
                // otherwise ignored.
                mPayCallback.billingStep(isFromSupplement ? BillingStep.SUPPLEMENT : BillingStep.PAY, orderId, 6, "Purchase State: " + purchase.getPurchaseState());
            }
        }
    }

    @Override
    public void supplement() {
        Log.d(TAG, "supplement");
        if(mBillingClient == null) {
           return;
        }
        if (!mBillingClient.isReady()) {
            connect();
        }
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if(mPayCallback != null) {
                            mPayCallback.billingStep(BillingStep.SUPPLEMENT, "QueryPurchases", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                        codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                            @Override
                            public void onSuccess(CodeType type, int responseCode) {
                                // An empty result is the normal case when nothing awaits delivery,
                                // so unlike the PAY path it is only logged.
                                if (purchases != null && !purchases.isEmpty()) {
                                    for (Purchase purchase : purchases) {
                                        processPurchase(purchase, true);
                                    }
                                } else {
                                    Log.d(TAG, "Supplement: No purchases found.");
                                }
                            }

                            @Override
                            public void onFailure(CodeType type, int responseCode) {
                                if(mPayCallback != null) {
                                    // Query errors are surfaced as payFailure under the SUPPLEMENT
                                    // step.
                                    mPayCallback.payFailure(BillingStep.SUPPLEMENT, responseCode, type.toString());
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Starts a purchase of payKey for orderId. It requests details for that single in-app product
     * and, on success, launches the purchase flow for each detail returned, carrying orderId
     * along.
     */
    @Override
    void queryPurchases(final Activity activity, String payKey, String orderId) {
        if(mBillingClient == null) {
            return;
        }
        if (!mBillingClient.isReady()) {
            connect();
            if(mPayCallback != null) {
                mPayCallback.payFailure(BillingStep.QUERY, -1, "Billing service not ready, trying to reconnect.");
                mPayCallback.billingStep(BillingStep.QUERY, orderId, -1, "Service Disconnected");
            }
        }

        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payKey)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                if(mPayCallback != null) {
                    // The raw result is reported with the caller's order id before it is
                    // classified.
                    mPayCallback.billingStep(BillingStep.QUERY, orderId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                    @Override
                    public void onSuccess(CodeType type, int responseCode) {
                        if(queryProductDetailsResult != null) {
                            // An empty list means no details came back for payKey; it is reported
                            // as a QUERY failure.
                            if (queryProductDetailsResult.getProductDetailsList() != null && !queryProductDetailsResult.getProductDetailsList().isEmpty()) {
                                for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                                    if (mPayCallback != null) {
                                        // launchPay is called only when a callback is registered.
                                        launchPay(activity, productDetails, orderId);
                                    }
                                }
                            } else {
                                if (mPayCallback != null) {
                                    mPayCallback.payFailure(BillingStep.QUERY, responseCode, "product details list is empty.");
                                    mPayCallback.billingStep(BillingStep.QUERY, orderId, responseCode, "product details list is empty");
                                }
                            }
                        } else {
                            if(mPayCallback != null) {
                                mPayCallback.payFailure(BillingStep.QUERY, responseCode, "product result is empty.");
                                mPayCallback.billingStep(BillingStep.QUERY, orderId, responseCode, "product result is empty");
                            }
                        }

                        for (UnfetchedProduct product : queryProductDetailsResult.getUnfetchedProductList()) {

                        }
                    }

                    @Override
                    public void onFailure(CodeType type, int responseCode) {
                        if(mPayCallback != null) {
                            mPayCallback.payFailure(BillingStep.QUERY, responseCode, type.toString());
                        }
                    }
                });
            }
        });
    }

    public void launchPay(Activity activity, ProductDetails productDetails, String orderId) {
        if(!mBillingClient.isReady()) {
            connect();
            if(mPayCallback != null) {
                mPayCallback.payFailure(BillingStep.LAUNCH, -1, "Billing service not ready.");
                mPayCallback.billingStep(BillingStep.LAUNCH, orderId, -1, "Service Disconnected");
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .setIsOfferPersonalized(true)
                .build();

        // launchBillingFlow only says whether the sheet could open; the purchase result arrives
        // later in the listener set in init.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        if(mPayCallback != null) {
            mPayCallback.billingStep(BillingStep.LAUNCH, orderId, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
        // OK needs no action here, because the purchase outcome, including a user cancel, comes
        // through onPurchasesUpdated; only launch errors are reported.
        codeHandler(billingResult.getResponseCode(), new CodeCallback() {
            @Override
            public void onSuccess(CodeType type, int responseCode) {
            }

            @Override
            public void onFailure(CodeType type, int responseCode) {
                if(mPayCallback != null) {
                    mPayCallback.payFailure(BillingStep.LAUNCH, responseCode, type.toString());
                }
            }
        });
    }

    /**
     * Consumes a purchase so the product can be bought again. It uses the given token or, when
     * that is empty, the token cached for orderId. The client must be ready; otherwise only a
     * CONSUME step with code -1 is reported and no retry is made.
     */
    @Override
    public void handleConsume(final String orderId, String purchaseToken) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.e(TAG, "Billing client not ready for consume");
            if(mPayCallback != null) {
                mPayCallback.billingStep(BillingStep.CONSUME, orderId, -1, "Service Disconnected");
            }
            return;
        }

        // Example: handleConsume("A1", "") after paySuccess for A1 takes the token from the cached
        // purchase; with a non-empty token the cache is not consulted.
        if (TextUtils.isEmpty(purchaseToken) && mPurchasesMap.containsKey(orderId)) {
            Purchase cachePurchase = mPurchasesMap.get(orderId);
            if(cachePurchase != null) {
                purchaseToken = cachePurchase.getPurchaseToken();
            }
        }

        if (TextUtils.isEmpty(purchaseToken)) {
            Log.e(TAG, "purchaseToken is empty");
            if(mPayCallback != null) {
                // With no token from either source, the failure is reported as CONSUME code 5 and
                // nothing is sent to Play.
                mPayCallback.billingStep(BillingStep.CONSUME, orderId, 5, "PurchaseToken is empty");
            }
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(mPayCallback != null) {
                    mPayCallback.billingStep(BillingStep.CONSUME, orderId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                codeHandler(billingResult.getResponseCode(), new CodeCallback() {
                    @Override
                    public void onSuccess(CodeType type, int responseCode) {
                        // Only a successful consume drops the cache entry, so a failed consume can
                        // be retried with an empty token.
                        mPurchasesMap.remove(orderId);
                    }

                    @Override
                    public void onFailure(CodeType type, int responseCode) {
                        // Failures are only logged; the raw code was already reported as a CONSUME
                        // step above.
                        Log.e(TAG, "Consume failed: " + responseCode + ", " + type);
                    }
                });
            }
        });
    }
}
