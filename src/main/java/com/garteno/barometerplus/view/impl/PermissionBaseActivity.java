package com.garteno.barometerplus.view.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ActionRequest;
import app.core.BarometerUtils;
import app.core.BaseActivity2;
import app.core.RangeSelectionListener;
import app.core.TextFormatter;

/**
 * Subclasses must set presenter from inject(); if it is still null in onStart, startPending
 * records that attaching was skipped.
 */
public abstract class PermissionBaseActivity extends BaseActivity2 {

    public RangeSelectionListener presenter;

    public boolean initPending;
    public final AtomicBoolean startPending = new AtomicBoolean(false);
    public boolean alarmDialogShown = false;
    public boolean batteryDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initPresenter so the first attachView after creation passes true to init.
        initPending = true;
        initPresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(presenter == null) {
            startPending.set(true);
        } else {
            attachView();
        }
    }

    @Override
    public void onStop() {
        // The presenter is paused and released on every stop, and onStart binds and inits it
        // again.
        if(presenter != null) {
            presenter.pause();
            presenter.release();
        }
        super.onStop();
    }

    public final void initPresenter() {
        App application = (App) getApplication();
        inject(application.getActionRequest());
    }

    public abstract void inject(ActionRequest actionRequest);

    public void showAlarmPermissionDialog() {

        // A second call while the flag is set only clears it
        if(alarmDialogShown) {
            alarmDialogShown = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_and_reminder_title);
        String desc = getString(R.string.alarm_and_reminder_desc);
        CharSequence modDesc = TextFormatter.format(desc, 63);
        builder.setMessage(modDesc);

        builder.setPositiveButton(R.string.accept, (dialog, id) -> {
            // Below API 31, accept does nothing beyond the button's default dismissal.
            if (Build.VERSION.SDK_INT >= 31) {
                dialog.cancel();
                try {
                    Uri uri = Uri.parse("package:com.garteno.barometerplus");
                    Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.deny, null);
        builder.show();
        alarmDialogShown = true;
    }

    public void showBatteryOptimizeDialog() {

        // A second call while the flag is set only clears it
        if(batteryDialogShown) {
            batteryDialogShown = false;
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.turn_off_bat_optimize_title);
        String desc = getString(R.string.turn_off_bat_optimize_desc);
        CharSequence modDesc = TextFormatter.format(desc, 63);
        builder.setMessage(modDesc);

        builder.setPositiveButton(R.string.accept, (dialog, id) -> {
            if (Build.VERSION.SDK_INT >= 31) {
                dialog.cancel();
                try {
                    BarometerUtils.openBatterySettings(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
        batteryDialogShown = true;
    }

    public final void attachView() {
        presenter.bindView(this);
        // Only the first attach after onCreate passes true; later restarts pass false.
        presenter.init(initPending);
        initPending = false;
    }
}
