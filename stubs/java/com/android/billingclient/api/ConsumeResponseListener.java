// Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient.api): the answer to consumeAsync.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
