// Stands in for Google Play Billing's BillingFlowParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    public static final class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails details) {
            productDetails = details;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }

    List<ProductDetailsParams> products;
    String accountId;
    String profileId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        products = list;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String id) {
        accountId = id;
        return this;
    }

    public BillingFlowParams setObfuscatedProfileId(String id) {
        profileId = id;
        return this;
    }

    public BillingFlowParams setIsOfferPersonalized(boolean personalized) {
        return this;
    }

    /**
     * No check here, while the library's build rejects missing product details;
     * setIsOfferPersonalized is dropped too.
     */
    public BillingFlowParams build() {
        return this;
    }
}
