// Stand-in for Play Billing's ProductDetailsResponseListener (com.android.billingclient.api): the answer to queryProductDetailsAsync.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
