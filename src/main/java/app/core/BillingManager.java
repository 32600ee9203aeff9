/*
 * Connects to Google Play Billing for one-time products, loads their details and the user's
 * purchases, and publishes the results through LiveData fields. Lifecycle owners call onCreate and
 * onDestroy to share one connection. When setup succeeds, onBillingSetupFinished starts
 * querySkuDetails and queryPurchases, whose answers arrive in onProductDetailsResponse and in the
 * anonymous purchases listener. New purchases reach onPurchasesUpdated and go to processPurchases,
 * which acknowledges each purchased but unacknowledged one; each acknowledgement runs
 * queryPurchases again, and handlePurchases then posts the full list. billingClient is only
 * assigned in onCreate, so every other call that uses it needs onCreate to have run first.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, DefaultLifecycleObserver {
    /**
     * Shared instance, volatile so that the double-checked lock in getInstance hands other threads
     * a fully built object.
     */
    public static volatile BillingManager instance;
    /**
     * Holds the context passed to the first getInstance call; getInstance never replaces it.
     */
    public Context context;
    public BillingClient billingClient;
    /**
     * Receives the list from new purchase events through processPurchases, and also the list from
     * queryPurchases through handlePurchases.
     */
    public SingleEventValue purchaseRepository;
    /**
     * Set only from handlePurchases, that is, from queryPurchases results; it becomes null when
     * that query fails.
     */
    public MutableLiveData purchasesLiveData;
    /**
     * Map from product id to ProductDetails, set by onProductDetailsResponse; it is an empty map
     * when a successful response has no list.
     */
    public MutableLiveData skuDetailsMap;
    /**
     * Carries the sku passed to consumePurchase once that consume call succeeds.
     */
    public MutableLiveData purchaseStatus;
    /** Lifecycle owners that hold the connection: the first one connects, the last one ends it. */
    public int owners;

    public BillingManager(Context context) {
        this.purchaseRepository = new SingleEventValue();
        this.purchasesLiveData = new MutableLiveData();
        this.skuDetailsMap = new MutableLiveData();
        this.purchaseStatus = new MutableLiveData();
        this.context = context;
    }

    /**
     * The unsynchronized null test avoids locking after creation, and the second test inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Product ids that querySkuDetails asks details for, all as in-app products.
     */
    public static final List<String> PREMIUM_SKU_IDS = ListFactory.listOf(
            "com.garteno.barometerplus.premium",
            "com.garteno.barometerplus.preinterval",
            "com.garteno.barometerplus.platinum",
            "com.garteno.barometerplus.customrule");

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Post-increment compares the old count, so the first owner sees 0 and builds the client
        // while later owners only count. Example: two owners create (0 to 1 connects, 1 to 2
        // returns), then destroy (2 to 1 returns, 1 to 0 ends the connection).
        if (owners++ > 0) {
            return;
        }
        // A new client is built each time the count rises from 0, so after a full teardown the
        // next onCreate starts with a fresh client.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            // The setup result arrives in onBillingSetupFinished, because this object is the state
            // listener.
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Pre-decrement, so the connection closes only when the count drops to 0.
        if (--owners > 0) {
            return;
        }
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public void consumePurchase(String purchaseToken, final String sku) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                // Response code 0 is BillingResponseCode.OK; any other result posts nothing, so
                // observers of purchaseStatus hear only successful consumes.
                if (responseCode == 0) {
                    BillingManager.this.purchaseStatus.postValue(sku);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            return;
        }

        // This is the listener for purchases made through launchBillingFlow. Codes other than 0
        // (OK), such as a cancelled flow, are dropped without posting anything.
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case 0:
                // A successful update may carry a null list; processPurchases then posts null and
                // skips acknowledgement.
                if (purchases == null) {
                    processPurchases(null);
                    return;
                } else {
                    processPurchases(purchases);
                }
                break;
        }
    }

    /**
     * Returns false for any list, so the early returns in handlePurchases and processPurchases
     * never trigger.
     */
    public final boolean hasErrors(List<Purchase> purchases) {
        return false;
    }

    /**
     * Returns only the launch response code; the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // Only a successful setup triggers the two queries; after a failed setup nothing is
        // loaded.
        if (responseCode == 0) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    public final void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // State 1 is Purchase.PurchaseState.PURCHASED. Pending purchases and purchases already
            // acknowledged are skipped, so repeated calls do not acknowledge the same purchase
            // twice.
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, billingResult -> {
                    if (billingResult.getResponseCode() == 0) {
                        // Each successful acknowledgement queries purchases again, so
                        // handlePurchases publishes the list in its acknowledged state;
                        // acknowledging three purchases triggers three queries.
                        queryPurchases();
                    }
                });
            }
        }
    }

    /**
     * Fed only by queryPurchases through forwardPurchases. It posts the same list to both LiveData
     * fields, including null when the query failed.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        boolean hasErrors = this.hasErrors(purchases);
        if (hasErrors) {
            return;
        }
        this.purchasesLiveData.postValue(purchases);
        this.purchaseRepository.postValue(purchases);
    }

    /**
     * Handles lists from onPurchasesUpdated and posts them before acknowledgement finishes, so
     * observers may first see purchases that are still unacknowledged.
     */
    public final void processPurchases(List<Purchase> purchases) {
        boolean hasErrors = this.hasErrors(purchases);
        if (hasErrors) {
            return;
        }

        purchaseRepository.postValue(purchases);
        if (purchases != null) {
            acknowledgePurchases(purchases);
        }
    }

    @Override
    public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        if (billingResult == null) {
            return;
        }

        int responseCode = billingResult.getResponseCode();
        // Each product is keyed by getProductId, and when two entries share an id the later one
        // replaces the earlier. Codes other than 0 leave skuDetailsMap unchanged.
        switch (responseCode) {
            case 0:
                if (skuDetailsList == null) {
                    skuDetailsMap.postValue(Collections.emptyMap());
                } else {
                    // This local map shadows the field, which is reached through
                    // this.skuDetailsMap further down.
                    Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
                    Iterator<ProductDetails> iter = skuDetailsList.iterator();

                    while (iter.hasNext()) {
                        ProductDetails product = iter.next();
                        String productId = product.getProductId();
                        skuDetailsMap.put(productId, product);
                    }
                    this.skuDetailsMap.postValue(skuDetailsMap);
                }
                break;
        }
    }

    /**
     * Builds one Product of type "inapp" for each id in PREMIUM_SKU_IDS; the answer comes back to
     * onProductDetailsResponse because this object is the listener.
     */
    public final void querySkuDetails() {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        Iterator<String> skuIterator = PREMIUM_SKU_IDS.iterator();

        while (skuIterator.hasNext()) {
            String sku = skuIterator.next();
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("inapp").build();
            skuList.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
        billingClient.queryProductDetailsAsync(params, this);
    }

    public void queryPurchases() {
        // Only in-app purchases are queried, which matches the product type used in
        // querySkuDetails.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchaseList) {
                if (billingResult == null) {
                    return;
                }

                int responseCode = billingResult.getResponseCode();
                switch (responseCode) {
                    case 0:
                        int size = purchaseList.size();
                        forwardPurchases(BillingManager.this, purchaseList);
                        break;
                    // Any failure code forwards null, so purchasesLiveData and purchaseRepository
                    // are set to null rather than keeping their earlier list.
                    default:
                        forwardPurchases(BillingManager.this, null);
                        break;
                }
            }
        });

    }

    /**
     * Static bridge used from the anonymous listener; it only calls handlePurchases on the given
     * manager.
     */
    public static void forwardPurchases(BillingManager billingManager, List<Purchase> purchases) {
        billingManager.handlePurchases(purchases);
    }
}
