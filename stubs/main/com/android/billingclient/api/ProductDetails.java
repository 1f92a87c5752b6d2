// Stand-in for Google Play Billing (no registry here serves it): a product of the store's catalog, with its offers.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {
    private final String productId, name, productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    private ProductDetails(String productId, String name, String productType,
                           OneTimePurchaseOfferDetails oneTimeOffer, List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.name = name;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    /** A subscription with one offer, its pricing phases in order. */
    public static ProductDetails subscription(String productId, String name, String offerToken, PricingPhase... phases) {
        return new ProductDetails(productId, name, BillingClient.ProductType.SUBS, null,
                List.of(new SubscriptionOfferDetails(offerToken, List.of(phases))));
    }

    public static ProductDetails oneTime(String productId, String name, String formattedPrice) {
        return new ProductDetails(productId, name, BillingClient.ProductType.INAPP,
                new OneTimePurchaseOfferDetails(formattedPrice), null);
    }

    public String getProductId() { return productId; }
    public String getName() { return name; }
    /**
     * The public ProductDetails exposes getProductType publicly; here it is package-private.
     */
    String getProductType() { return productType; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimeOffer; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    @Override
    public String toString() {
        return "ProductDetails(" + productId + ", " + productType + ")";
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() { return formattedPrice; }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, List<PricingPhase> phases) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
    }

    /** A price for an ISO 8601 billing period such as P1W, P1M or P1Y. */
    public static class PricingPhase {
        private final String formattedPrice, billingPeriod;

        public PricingPhase(String formattedPrice, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() { return formattedPrice; }
        public String getBillingPeriod() { return billingPeriod; }
    }
}
