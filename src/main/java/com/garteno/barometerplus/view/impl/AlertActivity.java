/*
 * Lists the stored alert rules and lets the user add, edit and delete them. reloadRules fetches
 * the rules from the injected AlertStore and installs a fresh AdapterNotification. It runs on
 * every resume, after setRules and saveRule, after a confirmed delete and on result code 10000. A
 * master switch saves the pressure-notification setting and mirrors it into adapter.enabled.
 * PermissionHelper drives the notification-permission rationale and snackbar through the listener
 * callbacks here. The injected fields must be set before onCreate reads appSettings and onResume
 * reads the repository.
 */
package com.garteno.barometerplus.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garteno.barometerplus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.core.AlertBinding;
import app.core.AlertPresenterComponent;
import app.core.AlertRule;
import app.core.AlertStore;
import app.core.AlertView;
import app.core.AppSettings;
import app.core.ActionRequest;
import app.core.BarometerUtils;
import app.core.BaseActivity;
import app.core.ChartPresenter;
import androidx.recyclerview.widget.DividerItemDecoration;
import javax.inject.Inject;
import app.core.PermissionConfig;
import app.core.PermissionConfigBuilder;
import app.core.PermissionHelper;
import app.core.RequestBuilder2;
import com.garteno.barometerplus.view.recyclerview.AdapterNotification;
import app.core.RuleDao;
import com.google.android.gms.ads.AdView;

public final class AlertActivity extends BaseActivity implements AlertView, PermissionHelper.PermissionListener {
  public PermissionHelper permissionHelper;
  public LinearLayoutManager layoutManager;
  /**
   * Replaced by the repository's list on every reloadRules, so positions passed to confirmDelete
   * index the most recent reload.
   */
  public ArrayList<AlertRule> rules;
  public AdView bannerAdView;
  public AdapterNotification adapter;
  @Inject AlertStore repository;
  @Inject ChartPresenter presenter;
  public AlertBinding binding;
  public FloatingActionButton fab;
  @Inject AppSettings appSettings;
  /**
   * Looked up in onCreate; showAdView2 and hideProgress dereference it, so they rely on onCreate
   * having run.
   */
  public FrameLayout progressSpinner = null;

  /**
   * Only the title and display options are guarded; an exception from setSupportActionBar itself
   * propagates out of onCreate.
   */
  private void setupToolbar() {
    this.setSupportActionBar(this.binding.toolbar);
    try {
      this.binding.toolbar.setTitle(R.string.alert_menu);
      this.getSupportActionBar().setDisplayOptions(6 | 8);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Permission is requested only when dismissRationale reports the notification rationale; any
   * other value just closes it.
   */
  public void onAcceptRationaleClick(final View view) {
    if (this.dismissRationale() == PermissionHelper.NOTIFICATIONS) {
      this.permissionHelper.requestNotificationPermission();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result code leaves the list as it is until the next onResume reloads it anyway.
    if (resultCode == 10000) {
      this.reloadRules();
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    this.getWindow().getDecorView();
    super.onCreate(savedInstanceState);
    this.binding = AlertBinding.inflate(this.getLayoutInflater());
    this.setContentView(this.binding.getRoot());
    this.setTitle(R.string.alert_menu);
    this.progressSpinner = this.findViewById(R.id.progress_spinner);
    this.setupToolbar();
    this.setupRecyclerView();
    final PermissionConfig permissionConfig = new PermissionConfigBuilder(this).build(2);
    // This activity is passed as the listener, so the helper's outcomes come back to
    // onPermissionDenied, onPermissionGranted and showRationale.
    this.permissionHelper = new PermissionHelper(permissionConfig, this);
    // The checked state is set before the listener is attached, so restoring the saved value does
    // not fire the listener and write the setting back.
    this.binding.pressureNotiSwitch.setChecked(this.appSettings.isPressureNoti());
    this.binding.pressureNotiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        AlertActivity.this.appSettings.setPressureNoti(checked);
        // Copying the flag and calling notifyDataSetChanged rebinds every row to the new master
        // state without reading the repository again.
        AlertActivity.this.adapter.enabled = checked;
        AlertActivity.this.adapter.notifyDataSetChanged();
      }
    });
    this.fab = this.findViewById(R.id.fab);
    this.fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // With 0 or 1 stored rule, adding is always allowed. With 2 or more rules, adding needs
        // the custom-rule or platinum flag; otherwise the purchase dialog opens.
        if (rules.size() < 2 ||
            (appSettings.isCustomRule() || appSettings.isPlatinumEdition())) {
                showAddFragment(null);
        } else {
            AlertActivity.this.showPurchaseDialog();
        }
      }
    });
    this.setupScrollListener();
    // The OK action has an empty listener; tapping it only dismisses the snackbar.
    Snackbar.make(this.findViewById(android.R.id.content),
        this.getText(R.string.hint_long_press_to_delete), Snackbar.LENGTH_LONG).setAction(
        this.getText(android.R.string.ok),
        new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
          }
        }).setActionTextColor(this.getResources().getColor(android.R.color.white)).show();

    // The exact-alarm dialog appears only when alarms cannot be scheduled and the user has not
    // chosen never to see it.
    if(!BarometerUtils.canScheduleAlarms(this) && !this.appSettings.isNeverShowAlarmPermission()) {
      this.showExactAlarmDialog();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // bannerAdView may be null, so every lifecycle call checks it first.
    if (this.bannerAdView != null) {
      this.bannerAdView.destroy();
    }
  }

  public void onNeverShowRationaleClick(final View view) {
    this.dismissRationale();
    // Closes the rationale without requesting permission, then sets the location never-show flag
    // in settings.
    this.appSettings.setNeverShowRationalLocation(true);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (this.bannerAdView != null) {
      this.bannerAdView.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on each resume picks up rules changed while the screen was in the background.
    this.reloadRules();
    if (this.bannerAdView != null) {
      this.bannerAdView.resume();
    }
  }

  @Override
  public ChartPresenter createLoaderConfig() {
    return this.presenter;
  }

  @Override
  public void setComponent(final ActionRequest actionRequest) {
    // The built component injects the repository, presenter and appSettings fields used throughout
    // this class.
    AlertPresenterComponent.builder().actionRequest(actionRequest)
        .requestBuilder2(new RequestBuilder2(actionRequest.getContext())).build().inject(this);
  }

  @Override
  public void onPermissionDenied(final int requestCode) {
    // The snackbar is shown only when dismissRationale returns 0; any other return value skips it.
    if (this.dismissRationale() == 0) {
      this.showSnackbar(requestCode);
    }
  }

  @Override
  public void showSnackbar(final int requestCode) {
      // Only the notification request code produces a message; every other code does nothing.
      switch (requestCode) {
        case PermissionHelper.NOTIFICATIONS: {
          super.showSnackbar(R.string.snackbar_post_notification);
          break;
        }
      }
  }

  /**
   * A grant needs no action on this screen.
   */
  public void onPermissionGranted(final int requestCode) {
  }

  @Override
  public void setRules(final ArrayList<AlertRule> data) {
    // The passed list is overwritten at once, because reloadRules reassigns rules from the
    // repository.
    this.rules = data;
    this.reloadRules();
  }

  public void saveRule(final AlertRule alertRule) {
    // The rule is persisted before the reload, so the list shows the stored state.
    this.repository.updateAlert(alertRule);
    this.reloadRules();
  }

  @Override
  public void showRationale(final int requestCode) {
    switch (requestCode) {
      case PermissionHelper.NOTIFICATIONS: {
        // If the user opted out, nothing is shown; both paths end at the same break.
        if (!this.appSettings.isNeverShowRationalNotification()) {
          super.showRationale(PermissionHelper.NOTIFICATIONS, R.string.rationale_post_notification_title,
              R.string.rationale_post_notification_subtitle);
          break;
        }
        break;
      }
    }
  }

  public void openRule(final AlertRule alert) {
    // Only rules of type 1 open the editor; taps on any other type are ignored.
    if (alert.getType() == 1) {
      this.showAddFragment(alert);
    }
  }

  public final void reloadRules() {
    // Each reload builds a new adapter, so state held by the old adapter is lost. That is why
    // the master flag (adapter.enabled) is copied again below.
    this.adapter = new AdapterNotification(this, this.rules = this.repository.getAlerts());
    this.adapter.setAlertActivity(this);
    this.binding.ruleList.setAdapter(this.adapter);
    this.binding.ruleList.invalidate();
    this.adapter.enabled = this.appSettings.isPressureNoti();
  }

  public final void setupRecyclerView() {
    // Tells RecyclerView that item changes never resize the list itself, so it can skip relaying
    // out the whole view.
    this.binding.ruleList.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.binding.ruleList.setLayoutManager(this.layoutManager);
    final DividerItemDecoration decor = new DividerItemDecoration(this, this.layoutManager.getOrientation());
    this.binding.ruleList.addItemDecoration(decor);
  }

  public final void setupScrollListener() {
    this.binding.ruleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // A downward scroll (dy > 0) hides the button; an upward or zero scroll shows it again.
        if (dy > 0) {
          AlertActivity.this.fab.hide();
        } else {
          AlertActivity.this.fab.show();
        }
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  public boolean confirmDelete(final int position) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.notification_rule_delete_tile);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // The position is resolved when OK is pressed, against the current rules list. A rule with
        // a negative id is neither deleted nor removed.
        final AlertRule rule = AlertActivity.this.rules.get(position);
        if (rule.getId() >= 0) {
          if (AlertActivity.this.loader != null) {
            ((RuleDao) AlertActivity.this.loader).delete(rule.getId());
          }
          // The rule is removed from the list whether or not the loader deleted it; reloadRules
          // then replaces the list with whatever the repository returns.
          AlertActivity.this.rules.remove(position);
          AlertActivity.this.reloadRules();
        }
      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.show();
    // Returns before the user answers; the deletion happens only in the positive-button callback.
    return false;
  }

  public final void showAddFragment(final AlertRule rule) {
    // Any earlier dialog with this tag is removed and the removal executed synchronously, so at
    // most one add dialog is attached when the new one is shown.
    final Fragment prev = this.getSupportFragmentManager().findFragmentByTag("ADD_FRAGMENT");
    if (prev != null) {
      final FragmentTransaction ft1 = this.getSupportFragmentManager().beginTransaction();
      ft1.remove(prev);
      ft1.commit();
      this.getSupportFragmentManager().executePendingTransactions();
    }
    final AddAlertFragment f = new AddAlertFragment();
    final Bundle args = new Bundle();
    // With a null rule the fragment gets no arguments at all; otherwise the rule is passed
    // serialized under ALERT_DATA.
    if (rule != null) {
      args.putSerializable("ALERT_DATA", rule);
      f.setArguments(args);
    }
    try {
      // show commits a fragment transaction, which throws IllegalStateException once the activity
      // state is saved; in that case the dialog is simply not shown.
      f.show(this.getSupportFragmentManager(), "ADD_FRAGMENT");
    } catch (IllegalStateException ignored) {
    }
  }

 public void showPurchaseDialog() {
      final AlertDialog.Builder dialog = new AlertDialog.Builder(AlertActivity.this);
      dialog.setTitle(R.string.purchase_unlimited_rules_name);
      // The message joins the two strings with a single space.
      dialog.setMessage(getString(R.string.purchase_unlimited_rules_des) + " " + getString(R.string.purchase_guide));
      dialog.setPositiveButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog,
                                      int which) {
                      dialog.dismiss();
                  }
              });
      dialog.setNeutralButton(R.string.purchase,
          new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,
                              int which) {
              // setClassName with a Context resolves the class name inside this app's own package.
              Intent intent = new Intent().setClassName(AlertActivity.this, "com.garteno.barometerplus.view.impl.RemoveAdsActivity");
              AlertActivity.this.startActivity(intent);
              dialog.dismiss();
              }
          });
      dialog.show();
  }

    @Override
    public void hideAdView2() {
        // The ad container may be absent from the layout, hence the null check.
        LinearLayout lin = findViewById(R.id.admobView);
        if(lin != null)
            lin.setVisibility(View.GONE);
    }

    @Override
    public void showAdView2() {
        // runOnUiThread lets callers on any thread use this; on the UI thread it runs immediately.
        // It makes the spinner container visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressSpinner.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the children are hidden; the container's own visibility is left unchanged.
                for (int i = 0; i < progressSpinner.getChildCount(); i++) {
                    View child = progressSpinner.getChildAt(i);
                    child.setVisibility(View.GONE);
                    child.postInvalidate();
                }
            }
        });
    }
}
