// Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient.api): purchases made or changed by a billing flow.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
