// Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient.api): the connection's state.
// The stand-in BillingClient calls it on the main looper.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
