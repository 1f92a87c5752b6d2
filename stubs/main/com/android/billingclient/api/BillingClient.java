// Stand-in for Google Play Billing (no registry here serves it): the client and the store behind it. The store
// answers unpaid: the start or a test fills its catalog, purchases and history stay empty unless a test's own
// call adds one, and a billing flow shows the store's screen and ends without a purchase. Every answer comes
// later on the main thread, never inside the call that asked.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The action of the store's purchase screen that a billing flow starts. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    public static final List<ProductDetails> catalog = new CopyOnWriteArrayList<>();
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    public static final List<PurchaseHistoryRecord> history = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, unlike Play Billing, whose client binds to the Play Store
     * service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without any check, unlike Play Billing, whose build() throws when no listener is
         * set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always succeeds with OK here, unlike Play Billing, where connecting to the Play Store
     * service can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        mainThread.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) return;
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList)
            for (ProductDetails details : catalog)
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType))
                    found.add(details);
        BillingResult result = readyResult();
        mainThread.post(() -> listener.onProductDetailsResponse(result, isOk(result) ? found : new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases)
            if (params.productType.equals(typeOf(purchase.getProducts().get(0)))) found.add(purchase);
        BillingResult result = readyResult();
        mainThread.post(() -> listener.onQueryPurchasesResponse(result, isOk(result) ? found : new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        for (PurchaseHistoryRecord record : history)
            if (params.productType.equals(typeOf(record.getProducts().get(0)))) found.add(record);
        BillingResult result = readyResult();
        mainThread.post(() -> listener.onPurchaseHistoryResponse(result, isOk(result) ? found : null));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = readyResult();
        if (isOk(result)) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
            for (Purchase purchase : purchases)
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledge();
                    result = new BillingResult(BillingResponseCode.OK);
                }
        }
        BillingResult answer = result;
        mainThread.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /** Shows the store's purchase screen for the first product; the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = readyResult();
        if (!isOk(result)) return result;
        BillingFlowParams.ProductDetailsParams offer = params.productDetailsParamsList.get(0);
        activity.startActivity(new Intent(ACTION_PURCHASE)
                .putExtra("productId", offer.productDetails.getProductId())
                .putExtra("offerToken", offer.offerToken));
        mainThread.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return result;
    }

    private BillingResult readyResult() {
        return isReady() ? new BillingResult(BillingResponseCode.OK)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * A purchase's type is looked up in the local catalog, unlike Play Billing, where the store
     * itself knows the type; so a purchase or history record whose product is not in the catalog
     * matches no type query.
     */
    private static String typeOf(String productId) {
        for (ProductDetails details : catalog)
            if (details.getProductId().equals(productId)) return details.getProductType();
        return null;
    }
}
