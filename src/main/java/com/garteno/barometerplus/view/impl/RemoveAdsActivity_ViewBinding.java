/*
 * Binds the purchase screen of RemoveAdsActivity: four purchase buttons, four cards, four
 * price-tag images and the toolbar. The constructor finds each view by id in the source view and
 * casts it to its field's type, and unbind clears all thirteen fields. A lookup throws, naming the
 * field, when an id is missing or the view is of the wrong type. unbind throws when called a
 * second time.
 */
package com.garteno.barometerplus.view.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.garteno.barometerplus.R;

import butterknife.internal.Utils;

/**
 * Binds the views of RemoveAdsActivity.
 */
public final class RemoveAdsActivity_ViewBinding implements Unbinder {
  public RemoveAdsActivity target;

  public RemoveAdsActivity_ViewBinding(RemoveAdsActivity target, View source) {
    this.target = target;

    // Button fields keep their underscore names. button_ads_free reads
    // ads_free_and_export_purchase, button_pre_interval reads pre_interval_purchase, and the other
    // two read the purchase_all and purchase_unlimited_rules button ids.
    target.button_ads_free = Utils.findRequiredViewAsType(source, R.id.ads_free_and_export_purchase, "field 'button_ads_free'", Button.class);
    target.button_pre_interval = Utils.findRequiredViewAsType(source, R.id.pre_interval_purchase, "field 'button_pre_interval'", Button.class);
    target.button_purchase_all = Utils.findRequiredViewAsType(source, R.id.purchase_all_feature_btn, "field 'button_purchase_all'", Button.class);
    target.button_purchase_unlimited_rules = Utils.findRequiredViewAsType(source, R.id.purchase_unlimited_rules_btn, "field 'button_purchase_unlimited_rules'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The cards pair with the buttons by id stem, for example card_purchase_no_ads reads
    // id_purchase_no_ads.
    target.card_purchase_all = Utils.findRequiredViewAsType(source, R.id.id_purchase_all, "field 'card_purchase_all'", CardView.class);
    target.card_purchase_no_ads = Utils.findRequiredViewAsType(source, R.id.id_purchase_no_ads, "field 'card_purchase_no_ads'", CardView.class);
    target.card_purchase_pre_interval = Utils.findRequiredViewAsType(source, R.id.id_purchase_pre_interval, "field 'card_purchase_pre_interval'", CardView.class);
    target.card_purchase_unlimited_rules = Utils.findRequiredViewAsType(source, R.id.id_purchase_unlimited_rules, "field 'card_purchase_unlimited_rules'", CardView.class);
    // The price-tag names do not match the ids for every field. priceTagPlatinum reads
    // purchase_all_iv and priceTagCustomRule reads purchase_unlimited_rules_iv, while
    // priceTagAdsFree reads ads_free_and_export_iv.
    target.priceTagAdsFree = Utils.findRequiredViewAsType(source, R.id.ads_free_and_export_iv, "field 'priceTagAdsFree'", ImageView.class);
    target.priceTagPreInterval = Utils.findRequiredViewAsType(source, R.id.pre_interval_iv, "field 'priceTagPreInterval'", ImageView.class);
    target.priceTagPlatinum = Utils.findRequiredViewAsType(source, R.id.purchase_all_iv, "field 'priceTagPlatinum'", ImageView.class);
    target.priceTagCustomRule = Utils.findRequiredViewAsType(source, R.id.purchase_unlimited_rules_iv, "field 'priceTagCustomRule'", ImageView.class);
  }

  @Override
  public void unbind() {
    RemoveAdsActivity target = this.target;
    // A repeated unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button_ads_free = null;
    target.button_pre_interval = null;
    target.button_purchase_all = null;
    target.button_purchase_unlimited_rules = null;
    target.toolbar = null;
    target.card_purchase_all = null;
    target.card_purchase_no_ads = null;
    target.card_purchase_pre_interval = null;
    target.card_purchase_unlimited_rules = null;
    target.priceTagAdsFree = null;
    target.priceTagPreInterval = null;
    target.priceTagPlatinum = null;
    target.priceTagCustomRule = null;
  }
}
