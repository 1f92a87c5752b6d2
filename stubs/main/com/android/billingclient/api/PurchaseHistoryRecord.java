// Stand-in for Google Play Billing (no registry here serves it): an earlier purchase in the user's history.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final String productId, purchaseToken;
    private final long purchaseTime;

    public PurchaseHistoryRecord(String productId, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() { return List.of(productId); }
    public String getPurchaseToken() { return purchaseToken; }
    public long getPurchaseTime() { return purchaseTime; }
}
