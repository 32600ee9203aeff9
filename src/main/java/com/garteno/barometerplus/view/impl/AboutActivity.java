/*
 * Shows the about screen: a toolbar with a back arrow, plus a version line and a summary line.
 * setComponent injects the presenter, which createLoaderConfig hands back. setVersion and
 * setSummary write into the bound views, so onCreate must have inflated the binding first.
 */
package com.garteno.barometerplus.view.impl;

import android.os.Bundle;
import android.view.MenuItem;

import com.garteno.barometerplus.R;

import app.core.AboutBinding;
import app.core.AboutSubscriber;
import app.core.AboutView;
import app.core.ActionRequest;
import app.core.BaseActivity;
import app.core.ChartPresenter;
import javax.inject.Inject;
import app.core.PresenterComponent;

public final class AboutActivity extends BaseActivity implements AboutView {
  @Inject ChartPresenter presenter;
  public AboutBinding binding;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The same transition plays for the system back key and for the toolbar home arrow, because
    // onOptionsItemSelected sends home taps here.
    this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    this.getWindow().getDecorView();
    super.onCreate(savedInstanceState);
    // The binding has to exist before setupToolbar, setVersion and setSummary run, since each of
    // them dereferences it.
    this.binding = AboutBinding.inflate(this.getLayoutInflater());
    this.setContentView(this.binding.getRoot());
    this.setTitle(R.string.about_name);
    setupToolbar();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    this.onBackPressed();
    return true;
  }

  @Override
  public ChartPresenter createLoaderConfig() {
    return this.presenter;
  }

  @Override
  public void setVersion(final String text) {
    this.binding.versionText.setText(text);
  }

  @Override
  public void setComponent(final ActionRequest actionRequest) {
    // Wraps this activity in an AboutSubscriber and injects the presenter field;
    // createLoaderConfig returns null until this has run.
    PresenterComponent.builder().actionRequest(actionRequest).aboutSubscriber(new AboutSubscriber(this)).build().inject(this);
  }

  @Override
  public void setSummary(final String text) {
    this.binding.summaryText.setText(text);
  }

  public final void setupToolbar() {
    // A failure here, such as getSupportActionBar returning null, is printed and swallowed so that
    // onCreate still completes.
    try {
      this.setSupportActionBar(this.binding.toolbar);
      this.binding.toolbar.setTitle(R.string.about_name);
      this.getSupportActionBar().setDisplayOptions(6 | 8);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
