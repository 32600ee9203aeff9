// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): a product of the store.
// The stand-in knows no prices, so a product comes back unpriced: it has its id but no one-time
// purchase offer (getOneTimePurchaseOfferDetails() is null).
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /** Null: the stand-in has no price for any product. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    /** The price offer of an in-app product; never present in the stand-in. */
    public static final class OneTimePurchaseOfferDetails {

        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
