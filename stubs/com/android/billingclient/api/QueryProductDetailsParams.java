// Stands in for Google Play Billing's QueryProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    public static final class Product {
        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            productId = id;
            return this;
        }

        /**
         * The type is dropped here, though the library's build requires one.
         */
        public Product setProductType(String type) {
            return this;
        }

        public Product build() {
            return this;
        }
    }

    List<Product> products;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> list) {
        products = list;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }
}
