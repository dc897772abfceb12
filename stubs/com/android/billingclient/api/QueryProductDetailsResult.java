// Stands in for Google Play Billing's QueryProductDetailsResult.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> mDetails;

    QueryProductDetailsResult(List<ProductDetails> details) {
        mDetails = details;
    }

    public List<ProductDetails> getProductDetailsList() {
        return mDetails;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        // Always empty; Play Billing lists unfetched products.
        return Collections.emptyList();
    }
}
