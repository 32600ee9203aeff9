/*
 * Adapts a billing callback to PurchasesListener. Each accepted result is cast to BillingResult
 * and passed on together with a new empty list.
 */
package app.core;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PurchaseListConsumer implements Consumer {
    public final PurchasesListener collector;

    public PurchaseListConsumer(PurchasesListener listener) {
        this.collector = listener;
    }

    @Override
    public final void accept(Object result) {
        // Any object that is not a BillingResult fails this cast with ClassCastException.
        com.android.billingclient.api.BillingResult billingResult = (com.android.billingclient.api.BillingResult) result;
        ArrayList list = new ArrayList<>();
        this.collector.onResult(billingResult, list);
    }
}
