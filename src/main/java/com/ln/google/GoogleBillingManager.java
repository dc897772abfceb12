/*
 * Process-wide entry point that forwards init, pay, consume and supplement calls to one
 * GoogleBilling backend, BillingByV8 by default. init must be called before the other calls.
 */
package com.ln.google;

import android.app.Activity;
import android.util.Log;

public class GoogleBillingManager {

    private static final String TAG = GoogleBillingManager.class.getSimpleName();

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls create only one
     * instance.
     */
    private static GoogleBillingManager INSTANCE;
    private GoogleBilling mCurrentBilling;

    public static synchronized GoogleBillingManager getInstance(){
        if (null == INSTANCE) {
            INSTANCE = new GoogleBillingManager();
        }
        return INSTANCE;
    }

    private GoogleBillingManager() {
        setBillingVersion(new BillingByV8());
    }

    /**
     * 手动设置版本
     */
    public void setBillingVersion(GoogleBilling billingVersion) {
        // Replacing the backend does not call init on it, so init must be called again after a
        // switch.
        Log.d(TAG, "setBillingVersion: " + billingVersion.getVersion());
        mCurrentBilling = billingVersion;
    }

    public void init(Activity context, final BillingCallback payCallback) {
        mCurrentBilling.init(context, payCallback);
    }

    /**
     * pay maps to queryPurchases, which looks up product details first and then launches the
     * purchase flow.
     */
    public void pay(Activity activity, String productId, String orderId) {
        mCurrentBilling.queryPurchases(activity, productId, orderId);
    }

    public void handleConsume(String orderId, String purchaseToken) {
        mCurrentBilling.handleConsume(orderId, purchaseToken);
    }

    public void supplement() {
        mCurrentBilling.supplement();
    }
}
