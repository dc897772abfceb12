// Stands in for Google Play Billing's UnfetchedProduct: the stand-in store finds every product asked for, so none is made.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private UnfetchedProduct() {
    }
}
