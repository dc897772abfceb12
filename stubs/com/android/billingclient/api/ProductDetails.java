// Stands in for Google Play Billing's ProductDetails: a product the stand-in store offers, with its price.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId;
    final String price;

    ProductDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }
}
