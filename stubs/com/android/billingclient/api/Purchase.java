// Stand-in for Google Play Billing's Purchase (called members only; see BillingClient).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final String token;
    private final int state;

    /** Made by the stand-in store only. */
    public Purchase(String productId, String token, int state) {
        this.productId = productId;
        this.token = token;
        this.state = state;
    }

    /**
     * This stub always returns one id, while a Play Billing purchase may list several products
     * bought together.
     */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return token;
    }

    public int getPurchaseState() {
        return state;
    }
}
