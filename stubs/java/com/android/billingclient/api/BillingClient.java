// Stand-in for Play Billing's BillingClient (com.android.billingclient.api): the app's connection to
// the store. It answers "unpaid":
//  - startConnection finishes with OK, and the client is ready until endConnection;
//  - queryProductDetailsAsync answers OK with each asked product, unpriced (ProductDetails has no offer);
//  - launchBillingFlow never starts a flow: it returns BILLING_UNAVAILABLE (3), or SERVICE_DISCONNECTED
//    (-1) when not connected;
//  - queryPurchasesAsync answers OK with the purchases the store holds for the app: none, unless a test
//    handed one over with handPurchaseForTest;
//  - acknowledgePurchase and consumeAsync work on those held purchases only (else ITEM_NOT_OWNED, 8).
// Every listener is called on the main looper. The store is kept per application, so a new
// application (as each Robolectric test gets) starts with no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {

    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases the store holds, per application. */
    private static final Map<Context, List<Owned>> STORE = new WeakHashMap<>();
    /** Connected clients, so a purchase handed over by a test reaches their listeners. */
    private static final Set<BillingClient> CONNECTED =
            Collections.newSetFromMap(new WeakHashMap<BillingClient, Boolean>());
    private static int nextToken = 1;

    private final Context appContext;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            synchronized (BillingClient.class) {
                ready = true;
                CONNECTED.add(this);
            }
            stateListener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            ready = false;
            CONNECTED.remove(this);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        post(() -> responseListener.onProductDetailsResponse(result(OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        return result(BILLING_UNAVAILABLE, "Purchases cannot be made in this build.");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
                                    final PurchasesResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Owned owned : ownedBy(appContext)) {
                if (owned.productType.equals(params.productType)) {
                    purchases.add(owned.toPurchase());
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result(OK, ""), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            Owned owned = ready ? find(appContext, params.purchaseToken) : null;
            if (owned != null) {
                owned.acknowledged = true;
            }
            answer = !ready ? disconnected()
                    : owned == null ? result(ITEM_NOT_OWNED, "No purchase with this token.")
                    : result(OK, "");
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult answer;
        synchronized (BillingClient.class) {
            Owned owned = ready ? find(appContext, params.purchaseToken) : null;
            if (owned != null) {
                ownedBy(appContext).remove(owned);
            }
            answer = !ready ? disconnected()
                    : owned == null ? result(ITEM_NOT_OWNED, "No purchase with this token.")
                    : result(OK, "");
        }
        post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    /**
     * TEST ONLY. No app code calls this, and nothing else in the stand-in makes a purchase.
     * Puts a completed, not yet acknowledged purchase of the in-app product into the store of the
     * given context's application, as if its user had bought it, and tells every connected client of
     * that application through onPurchasesUpdated (OK), as a finished purchase flow would.
     */
    public static Purchase handPurchaseForTest(Context context, String productId) {
        final Context app = context.getApplicationContext();
        final Owned owned;
        final List<BillingClient> clients = new ArrayList<>();
        synchronized (BillingClient.class) {
            owned = new Owned(productId, "inapp", "stand-in-token-" + nextToken++);
            ownedBy(app).add(owned);
            for (BillingClient client : CONNECTED) {
                if (client.appContext == app && client.listener != null) {
                    clients.add(client);
                }
            }
        }
        final Purchase purchase = owned.toPurchase();
        for (final BillingClient client : clients) {
            post(() -> client.listener.onPurchasesUpdated(result(OK, ""),
                    new ArrayList<>(Collections.singletonList(purchase))));
        }
        return purchase;
    }

    private static List<Owned> ownedBy(Context app) {
        List<Owned> owned = STORE.get(app);
        if (owned == null) {
            owned = new ArrayList<>();
            STORE.put(app, owned);
        }
        return owned;
    }

    private static Owned find(Context app, String token) {
        for (Owned owned : ownedBy(app)) {
            if (owned.token.equals(token)) {
                return owned;
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(SERVICE_DISCONNECTED, "The billing service is not connected.");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A purchase the store holds. */
    private static final class Owned {
        final String productId;
        final String productType;
        final String token;
        boolean acknowledged;

        Owned(String productId, String productType, String token) {
            this.productId = productId;
            this.productType = productType;
            this.token = token;
        }

        Purchase toPurchase() {
            return new Purchase(productId, token, Purchase.PURCHASED, acknowledged);
        }
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are allowed; the stand-in never has one. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
