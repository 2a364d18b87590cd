// Stand-in for Google Play Billing's ProductDetails (called members only; see BillingClient).
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String title;
    private final String description;

    /** Made by the stand-in store only. */
    public ProductDetails(String productId, String title, String description) {
        this.productId = productId;
        this.title = title;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
