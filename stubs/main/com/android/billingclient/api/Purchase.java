// Stand-in for Google Play Billing (no registry here serves it): a purchase that the store holds for this user.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId, purchaseToken;
    private boolean acknowledged;

    public Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() { return List.of(productId); }
    public String getPurchaseToken() { return purchaseToken; }
    /**
     * Always PURCHASED here; the library also reports pending purchases.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return acknowledged; }

    void acknowledge() { acknowledged = true; }
}
