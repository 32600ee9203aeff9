// Stand-in for Play Billing's PurchasesResponseListener (com.android.billingclient.api): the answer to queryPurchasesAsync.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
