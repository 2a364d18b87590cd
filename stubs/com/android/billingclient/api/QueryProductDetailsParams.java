// Stand-in for Google Play Billing's QueryProductDetailsParams (called members only; see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    /** The ids asked for (the stand-in store reads them). */
    public List<String> productIds() {
        List<String> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.productId);
        }
        return ids;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            if (products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String productId;

        private Product(String productId) {
            this.productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * The type is dropped, so this stub neither tells subscriptions from in-app products
             * nor rejects a missing type, as Play Billing's builder does.
             */
            public Builder setProductType(String type) {
                return this;
            }

            public Product build() {
                return new Product(productId);
            }
        }
    }
}
