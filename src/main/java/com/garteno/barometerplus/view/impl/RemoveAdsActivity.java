/*
 * onCreate binds the views, then subscribes to BillingManager's two LiveData streams. Product
 * details refill productDetails, and purchase lists rebuild owned and overwrite all four
 * AppSettings flags. Both paths end in showProducts, which redraws every card from those two
 * fields, so the streams may arrive in either order. Clicks go through purchase, which can only
 * start a flow once that product's details have arrived.
 */
package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AppSettings;
import app.core.BillingManager;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The purchase screen: one card per in-app product (all features, no ads and export, short
 * intervals, unlimited alert rules). Prices come from the store's product details; a button starts
 * the store's purchase flow for its product; products owned (purchased and acknowledged) are marked
 * and written to the four paid flags, by the same rule as the main screen's applyPurchases.
 * The views are bound by RemoveAdsActivity_ViewBinding.
 */
public class RemoveAdsActivity extends AppCompatActivity {

    /**
     * Indices 0 to 3 of PREMIUM_SKU_IDS fix which product each card sells and which flag it sets;
     * reordering that list moves purchases to other cards and flags.
     */
    public static final String PREMIUM = BillingManager.PREMIUM_SKU_IDS.get(0);
    public static final String PRE_INTERVAL = BillingManager.PREMIUM_SKU_IDS.get(1);
    public static final String PLATINUM = BillingManager.PREMIUM_SKU_IDS.get(2);
    public static final String CUSTOM_RULE = BillingManager.PREMIUM_SKU_IDS.get(3);

    /**
     * Null until ButterKnife.bind runs in onCreate.
     */
    Button button_ads_free;
    Button button_pre_interval;
    Button button_purchase_all;
    Button button_purchase_unlimited_rules;
    Toolbar toolbar;
    CardView card_purchase_all;
    CardView card_purchase_no_ads;
    CardView card_purchase_pre_interval;
    CardView card_purchase_unlimited_rules;
    ImageView priceTagAdsFree;
    ImageView priceTagPreInterval;
    ImageView priceTagPlatinum;
    ImageView priceTagCustomRule;

    public Unbinder unbinder;
    public AppSettings settings;
    public BillingManager billingManager;
    /**
     * Latest details keyed by product id, replaced whole on every update, so an id missing from an
     * update loses its price text.
     */
    public Map<String, ProductDetails> productDetails = new HashMap<>();
    /**
     * Ids counted as owned, rebuilt from scratch by applyPurchases and read by showProduct to
     * disable buttons.
     */
    public Set<String> owned = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        // Binding must follow setContentView, because it finds the views in that layout, and must
        // precede setSupportActionBar, which needs the bound toolbar.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Non-null here because a toolbar was just set as the action bar; the up arrow is handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.remove_ads_title);
        settings = ((App) getApplication()).getAppSettings();

        // The product id is resolved to details only at click time, so a click before the details
        // arrive ends in the toast.
        button_purchase_all.setOnClickListener(v -> purchase(PLATINUM));
        button_ads_free.setOnClickListener(v -> purchase(PREMIUM));
        button_pre_interval.setOnClickListener(v -> purchase(PRE_INTERVAL));
        button_purchase_unlimited_rules.setOnClickListener(v -> purchase(CUSTOM_RULE));

        billingManager = BillingManager.getInstance(this);
        getLifecycle().addObserver(billingManager);
        // LiveData calls back only while this activity is at least started, and it delivers the
        // latest value as soon as observing begins.
        billingManager.skuDetailsMap.observe(this, details -> {
            productDetails.clear();
            productDetails.putAll((Map<String, ProductDetails>) details);
            showProducts();
        });
        // A null list is a failed query: the stored flags stay as they are.
        billingManager.purchasesLiveData.observe(this, purchases -> {
            if (purchases != null) {
                applyPurchases((List<Purchase>) purchases);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts the store's purchase flow for the product; a flow that cannot start is told in a toast. */
    public void purchase(String productId) {
        // While the details are missing, code stays -1 and the toast reports that value.
        ProductDetails details = productDetails.get(productId);
        int code = -1;
        if (details != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                    .build();
            // A result of 0 counts as a started flow; any other code is shown in the toast.
            code = billingManager.launchBillingFlow(this, params);
        }
        if (code != 0) {
            Toast.makeText(this, getString(R.string.remove_ads_unavailable, code), Toast.LENGTH_LONG).show();
        }
    }

    /** Only purchased (state 1) and acknowledged items count; with none, all four flags are cleared. */
    public void applyPurchases(List<Purchase> purchases) {
        // Cleared first so that a product no longer in the list also loses its flag.
        owned.clear();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                // Only the first product id of each purchase is counted.
                owned.add(purchase.getProducts().get(0));
            }
        }
        // Example: a list holding one acknowledged PLATINUM purchase sets the platinum flag true
        // and the other three false.
        settings.setLicensed(owned.contains(PREMIUM));
        settings.setPreInterval(owned.contains(PRE_INTERVAL));
        settings.setPlatinumEdition(owned.contains(PLATINUM));
        settings.setCustomRule(owned.contains(CUSTOM_RULE));
        showProducts();
    }

    /**
     * Both LiveData callbacks call this, so it must cope with productDetails or owned still being
     * empty.
     */
    public void showProducts() {
        showProduct(PLATINUM, button_purchase_all, priceTagPlatinum, R.string.remove_ads_platinum);
        showProduct(PREMIUM, button_ads_free, priceTagAdsFree, R.string.remove_ads_premium);
        showProduct(PRE_INTERVAL, button_pre_interval, priceTagPreInterval, R.string.remove_ads_pre_interval);
        showProduct(CUSTOM_RULE, button_purchase_unlimited_rules, priceTagCustomRule, R.string.remove_ads_custom_rule);
    }

    /** The button shows the product's price when the store gives one; an owned product is marked. */
    public void showProduct(String productId, Button button, ImageView ownedTag, int label) {
        ProductDetails details = productDetails.get(productId);
        // Uses the one-time offer's formatted price; a product that has no such offer, or has not
        // loaded yet, shows the bare label.
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            button.setText(getString(R.string.remove_ads_price, getString(label),
                    details.getOneTimePurchaseOfferDetails().getFormattedPrice()));
        } else {
            button.setText(label);
        }
        boolean isOwned = owned.contains(productId);
        button.setEnabled(!isOwned);
        ownedTag.setVisibility(isOwned ? View.VISIBLE : View.GONE);
    }
}
