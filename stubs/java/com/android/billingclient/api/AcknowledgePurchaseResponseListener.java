// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api): the answer to acknowledgePurchase.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
